package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The purchase prompt, drawn over the current screen by MenuScreen.paint and PlayScreen.paint,
 * which also read the keys: -6 or -5 calls reset(), -7 abandons. The unlock takes two paid
 * messages to Golf.smsNumber; the callers set Golf.counters[0] for the first and
 * Golf.counters[1] for the second.
 *
 * dialogVisible: the prompt is up (set and cleared by the callers).
 * closing: a purchase is under way, so the callers ignore the keys; set by reset().
 * resultPending: the message was paid; answerYes is then true when it was the first of the two
 * and the callers call reset() again at once for the second, false when it was the second.
 * confirmPending: the message was not paid; nothing is unlocked and the callers close.
 * scrollY moves one pixel per step toward scrollLimit, the box's resting y; isAnimating() is
 * true while it moves. Each outcome starts the box above scrollLimit again so it shows for a while.
 */
public final class DialogManager implements Runnable {
    public static boolean dialogVisible;
    public static boolean closing;
    public static boolean confirmPending;
    public static boolean resultPending;
    public static boolean answerYes;
    public static int dialogKind;
    // The first line of the prompt text that is shown.
    public static int answerIndex;
    // The highlighted button: 0 is OK (left soft key), 1 is cancel (right soft key).
    public static int selectedButton;
    public static int scrollY;
    public static int scrollLimit;

    private static final int BOX_X = 10;
    private static final int BOX_WIDTH = 220;
    private static final int BOX_HEIGHT = 160;
    private static final int STEP_MS = 30;
    private static final int OUTCOME_RISE = 80;
    private static long lastStep;

    static {
        scrollLimit = (GameScreen.screenHeight - BOX_HEIGHT) / 2;
        scrollY = scrollLimit - 20;
    }

    /** Sends the purchase message on a worker thread; the outcome sets resultPending or confirmPending. */
    public static void reset() {
        closing = true;
        resultPending = false;
        confirmPending = false;
        new Thread(new DialogManager()).start();
    }

    public final void run() {
        boolean paid;
        // Read before the callers store this part, so true marks the first of the two.
        boolean firstPart = Golf.counters[0] == 0;
        try {
            String text = "op=" + Golf.smsOpCode + "&game=" + Golf.smsGameId + "&price=" + Golf.smsPriceId + "&channel=" + Golf.smsChannel;
            // Only a well-formed "message" reply returns; anything else throws and is not paid.
            paid = new ServerRequest(Golf.instance).request(text, "sms://" + Golf.smsNumber, true) != null;
        } catch (Exception e) {
            paid = false;
        }
        scrollY = scrollLimit - OUTCOME_RISE;
        if (paid) {
            answerYes = firstPart;
            resultPending = true;
        } else {
            answerYes = false;
            confirmPending = true;
        }
    }

    public static boolean isAnimating() {
        step();
        return scrollY != scrollLimit;
    }

    private static void step() {
        long now = System.currentTimeMillis();
        if (now - lastStep >= STEP_MS) {
            lastStep = now;
            if (scrollY < scrollLimit) {
                ++scrollY;
            } else if (scrollY > scrollLimit) {
                --scrollY;
            }
        }
    }

    /** The prompt: the box with the price and the OK / cancel buttons. */
    public static void drawOverlayDialog(Graphics g) {
        step();
        g.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
        GameScreen.drawScanlines(g, 2);
        int remaining = (Golf.counters[0] == 0 ? 1 : 0) + (Golf.counters[1] == 0 ? 1 : 0);
        String text = "开启完整游戏需发送" + remaining + "条短信，每条信息费" + Golf.smsPriceText + "（不含通信费）。是否购买？";
        drawBox(g, 10910, Golf.texts[168], text, answerIndex);
        Font font = GameScreen.normalFont;
        g.setFont(font);
        int buttonY = scrollY + BOX_HEIGHT - font.getHeight() - 16;
        drawLabel(g, Golf.texts[159], BOX_X + 8, buttonY, selectedButton == 0);
        drawLabel(g, Golf.texts[161], BOX_X + BOX_WIDTH - 8 - (font.stringWidth(Golf.texts[161]) + 12), buttonY, selectedButton == 1);
    }

    /** Drawn over the prompt while the message is being sent. */
    public static void drawDialogBox(Graphics g) {
        Font font = GameScreen.normalFont;
        int height = font.getHeight() + 12;
        int y = scrollY + BOX_HEIGHT - height - 6;
        GameScreen.drawButton(g, BOX_X + 6, y, BOX_WIDTH - 12, height, 16776192);
        g.setFont(font);
        GameScreen.drawShadowText(Golf.texts[65], GameScreen.centerX, GameScreen.centerTextY(y, height - 2, font), g, 17, 8403968, 16776192);
    }

    /** The outcome of a paid message. */
    public static void drawDialog(Graphics g) {
        drawBox(g, 894726, Golf.texts[168], "购买成功，完整游戏已开启。", 0);
    }

    /** The outcome of a message that was not paid: nothing is unlocked. */
    public static void drawConfirm(Graphics g) {
        drawBox(g, 11337728, Golf.texts[22], "购买未成功，请稍后再试。", 0);
    }

    private static void drawBox(Graphics g, int style, String title, String text, int firstLine) {
        GameScreen.drawButton(g, BOX_X, scrollY, BOX_WIDTH, BOX_HEIGHT, style);
        g.setFont(GameScreen.titleFont);
        GameScreen.drawShadowText(title, GameScreen.centerX, scrollY + 8, g, 17, 16777215, 0);
        Font font = GameScreen.normalFont;
        g.setFont(font);
        String[] lines = GameScreen.wrapText(text, BOX_WIDTH - 24, font);
        int y = scrollY + 14 + GameScreen.titleFont.getHeight();
        for (int i = firstLine; i < lines.length; ++i) {
            GameScreen.drawShadowText(lines[i], GameScreen.centerX, y, g, 17, 16777215, 0);
            y += font.getHeight();
        }
    }

    private static void drawLabel(Graphics g, String label, int x, int y, boolean selected) {
        Font font = GameScreen.normalFont;
        int width = font.stringWidth(label) + 12;
        int height = font.getHeight() + 10;
        GameScreen.drawButton(g, x, y, width, height, selected ? 16776192 : 10910);
        GameScreen.drawShadowText(label, x + width / 2 - 1, GameScreen.centerTextY(y, height - 2, font), g, 17, selected ? 8403968 : 16777215, selected ? 16776192 : 0);
    }
}
