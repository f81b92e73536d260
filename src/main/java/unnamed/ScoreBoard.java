package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/**
 * One finished round on a board, and the local boards themselves: ten places for each of the 4
 * courses and 3 difficulties. values holds strokes, points, bonus and longest drive (fixed
 * point), in the order HoleState.saveRecord fills them.
 */
public final class ScoreBoard {

	public String playerName;
	public int[] values = new int[4];

	// Only written and read with the rank store.
	public static int rankIndex;
	public static ScoreBoard[][][] entries = new ScoreBoard[4][3][10];

	/**
	 * Fewer strokes lead; ties go to more points, then more bonus, then the longer drive. Equal
	 * rounds do not lead, so a new round goes below an equal one.
	 */
	public final boolean precedes(ScoreBoard other) {
		if (values[0] != other.values[0])
			return values[0] < other.values[0];
		if (values[1] != other.values[1])
			return values[1] > other.values[1];
		if (values[2] != other.values[2])
			return values[2] > other.values[2];
		return values[3] > other.values[3];
	}

	/**
	 * Fills every board with the default names texts[148..157], one per place, and default rounds
	 * that get worse place by place. Golf.texts must be set.
	 */
	public static final void resetBoard() {
		for (int course = 0; course < entries.length; ++course) {
			for (int difficulty = 0; difficulty < entries[course].length; ++difficulty) {
				for (int place = 0; place < entries[course][difficulty].length; ++place) {
					ScoreBoard entry = new ScoreBoard();
					entry.playerName = Golf.texts[148 + place];
					entry.values[0] = 81 + place * 3;
					entry.values[1] = 1000 - place * 100;
					entry.values[2] = 0;
					entry.values[3] = FixedMath.toFixed(250 - place * 10);
					entries[course][difficulty][place] = entry;
				}
			}
		}
	}

	/**
	 * Returns "ok" once the name (4 to 15 characters) and the phone number (digits only) pass and
	 * the server has registered them; otherwise the text to show: texts[9] for bad fields, the
	 * exception's message for a failed registration (texts[21] when it has none).
	 */
	public static final String validateEntry(String name, String phone) {
		if (name.length() < 4 || name.length() > 15 || phone.length() == 0)
			return Golf.texts[9];

		for (int i = 0; i < phone.length(); ++i) {
			if (phone.charAt(i) < '0' || phone.charAt(i) > '9')
				return Golf.texts[9];
		}

		try {
			Golf.instance.registerUser(name, Long.parseLong(phone), true);
		} catch (Exception e) {
			if (e.getMessage() != null)
				return e.getMessage();
			return Golf.texts[21];
		}

		return "ok";
	}

	/**
	 * The local board as a table: place, name, strokes, points, bonus and longest drive, under the
	 * course header with the difficulty. Players given in highlightOrNull who placed (points > 0)
	 * get their colour in rowColors, and the best placed of them is the highlighted row.
	 */
	public static final MenuScreen createBoard(int course, int difficulty,
		HoleState[] highlightOrNull) {
		ScoreBoard[] board = entries[course][difficulty];
		String[][] rows = new String[5][board.length];
		int[] colors = new int[board.length];
		int highlight = -1;

		for (int i = 0; i < board.length; ++i) {
			rows[0][i] = board[i].playerName;
			rows[1][i] = Integer.toString(board[i].values[0]);
			rows[2][i] = Integer.toString(board[i].values[1]);
			rows[3][i] = Integer.toString(board[i].values[2]);
			rows[4][i] = FixedMath.formatFixedDigits(board[i].values[3], 1);
			colors[i] = 16777215;
		}

		if (highlightOrNull != null) {
			for (int i = 0; i < highlightOrNull.length; ++i) {
				int row = highlightOrNull[i].points - 1;

				if (row >= 0 && row < board.length) {
					colors[row] = highlightOrNull[i].primaryCounters[4];

					if (highlight < 0 || row < highlight)
						highlight = row;
				}
			}
		}

		String[] headers = new String[5];
		for (int i = 0; i < headers.length; ++i)
			headers[i] = Golf.texts[143 + i];

		MenuScreen menu = new MenuScreen(4, Golf.texts[88], rows, headers,
			colors, 1, null, course, difficulty);
		menu.highlightIndex = highlight;
		return menu;
	}

	/**
	 * Inserts a copy of the round at its place on the board, moving the worse ones down and dropping
	 * the last. Returns the place from 1, or 0 when the round does not place.
	 */
	public static final int pointsFor(ScoreBoard board, int course, int difficulty) {
		ScoreBoard[] list = entries[course][difficulty];

		for (int place = 0; place < list.length; ++place) {
			if (board.precedes(list[place])) {
				for (int i = list.length - 1; i > place; --i)
					list[i] = list[i - 1];

				ScoreBoard entry = new ScoreBoard();
				entry.playerName = board.playerName;
				for (int i = 0; i < entry.values.length; ++i)
					entry.values[i] = board.values[i];
				list[place] = entry;
				return place + 1;
			}
		}

		return 0;
	}

	public static final MenuScreen buildResults(int course, int difficulty,
		HoleState[] players) {
		return createBoard(course, difficulty, players);
	}

	/**
	 * After a hole in a multiplayer round: each player's strokes so far, then a row naming the
	 * leader (fewest strokes), or texts[139] when the fewest are shared.
	 */
	public static final MenuScreen buildRoundSummary(HoleState[] players,
		int holeNumber) {
		String[][] rows = new String[2][players.length + 1];
		int best = 0;
		int fewest = 0;
		boolean shared = false;

		for (int i = 0; i < players.length; ++i) {
			int strokes = players[i].sumScores(holeNumber);
			rows[0][i] = players[i].firstText;
			rows[1][i] = Integer.toString(strokes);

			if (i == 0 || strokes < fewest) {
				best = i;
				fewest = strokes;
				shared = false;
			} else if (strokes == fewest) {
				shared = true;
			}
		}

		rows[0][players.length] = new StringBuffer().append(holeNumber)
			.append(Golf.texts[140]).toString();
		rows[1][players.length] = shared ? Golf.texts[139] : players[best].firstText;

		MenuScreen menu = new MenuScreen(3, new StringBuffer()
			.append(Golf.texts[142]).append(holeNumber).append(Golf.texts[141])
			.toString(), rows);
		menu.setSoftKeys(null, GameScreen.backCommand);
		menu.highlightIndex = players.length;
		return menu;
	}

	/**
	 * The world board for the course and difficulty (sub-game code course * 3 + difficulty), as
	 * the same kind of table as createBoard: place, name and score of each leader entry. Returns
	 * null when the reply holds no leaders list.
	 */
	public static final MenuScreen downloadBoard(int course, int difficulty)
		throws Exception {
		Vector leaders = Golf.instance.getTopLeaders(true, new Integer(course * 3
			+ difficulty));

		if (leaders == null)
			return null;

		String[][] rows = new String[2][leaders.size()];
		int[] colors = new int[leaders.size()];

		for (int i = 0; i < leaders.size(); ++i) {
			Hashtable leader = (Hashtable) leaders.elementAt(i);
			rows[0][i] = String.valueOf(leader.get("name"));
			rows[1][i] = String.valueOf(leader.get("score"));
			colors[i] = 16777215;
		}

		MenuScreen menu = new MenuScreen(4, Golf.texts[89], rows, new String[] {
			Golf.texts[143], Golf.texts[90] }, colors, 1, null, course, difficulty);
		menu.highlightIndex = -1;
		return menu;
	}
}
