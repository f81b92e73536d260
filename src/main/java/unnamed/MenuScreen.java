/*
 * Builds, paints and drives the game's menu, text, table, slider and picker screens, and routes
 * their commands. Each constructor sets the font and calls layoutTitle first, because bottomBarY
 * must be known before visibleCount and the column widths are derived from the space below it.
 * After that, screenType picks the branch taken by paint, onAction, the arrow painters and
 * paintGridLines. getScreen builds numbered screens on first use and caches them in the static
 * screens array, taking titles from textIds and labels from itemIndexTable. onMenuCommand finds
 * the sending screen by comparing it by reference with those cached entries and decides what comes
 * next. Much shared state lives in statics read during paint: the intro and dialog flags, lastKey
 * and Golf.counters.
 */
package unnamed;

import java.io.IOException;
import java.util.Timer;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import m7.GLMIDlet;

public final class MenuScreen extends GameScreen
{
    /**
     * Text ids of the three side labels, indexed by sideIndex or holeIndex. The same array is also
     * itemIndexTable entry 9, so the side list's rows come out in the same order as these labels.
     */
    public static int[] sideTextIds = { 52, 53, 54 };
    /**
     * Width of "0" in normalFont plus 2 pixels. paintUpArrow and paintDownArrow use it to centre
     * the default arrow in the side bar, and iconWidth adds 10 to it.
     */
    public static final int digitWidth;
    /**
     * Width of "*" plus 2 pixels. The type 1 list constructor widens the side bar to at least this
     * plus 2.
     */
    public static final int starWidth;
    /**
     * Side bar width given to every list built by the list constructor, so item text starts at
     * iconWidth + 6.
     */
    public static final int iconWidth;
    /**
     * Header image of the main menu. layoutTitle gives it a fixed 20-pixel header height instead
     * of measuring it, and paint redraws it centred at the top after each main menu row so it
     * stays on top of the buttons.
     */
    public static Image titleImage;
    /**
     * Four course images, indexed by course index. layoutTitle picks one when imageIndex is not
     * negative, and the type 7 constructor picks the one for CourseManager.courseIndex.
     */
    public static Image[] screenImages;
    /**
     * Row pitch of every list, text screen and table: normalFont height plus 2. Every visibleCount
     * is a pixel height divided by this value.
     */
    public static final int lineHeight;
    /**
     * Counts how often the hidden-column hint has been shown by the type 4 constructor
     * (gridHintCount) and the type 7 constructor (tableHintCount). Both start at 0 in the static
     * block and nothing here resets them.
     */
    public static int gridHintCount;
    public static int tableHintCount;
    /**
     * Selects layout and behaviour. 0 and 2 are plain lists with a marked selection, 1 the
     * animated main menu, 3 a list with a value column, 4 a grid with one header row, 5 static
     * text, 6 auto-scrolling text, 7 a table with three header lines, 8 a slider, 9 a two-card
     * picker and 10 a photo with text.
     */
    public int screenType;
    /**
     * Row strings. For grids and tables this is gridRows[0], so its length is the row count used
     * by paint's loops and by select's bound.
     */
    public String[] items;
    /**
     * Title lines produced by layoutTitle. When it is null, paintHeader draws the image alone,
     * centred at the top.
     */
    public String[] wrappedLines;
    public String[] indexLabels;
    /**
     * Type 4 headers, indexed like gridRows: entry 0 heads the label column, and entry
     * columnOffset + n heads visible column n.
     */
    public String[] columnHeaders;
    /**
     * Table contents indexed [column][row]. Column 0 holds the row labels, which are also items.
     */
    public String[][] gridRows;
    /**
     * Type 7 headers indexed [column][line]; every column carries exactly three header lines.
     */
    public String[][] gridHeaderRows;
    /**
     * Only tested for null. When it is set on types 3 and 4, every row gets the same background
     * panel; its values are not read in this class.
     */
    public int[] rowColors;
    /**
     * Type 7 cell backgrounds, indexed [column][row] exactly like gridRows.
     */
    public int[][] rowColorTable;
    /**
     * Rows drawn per frame. paint forces it to 6 on type 1.
     */
    public int visibleCount;
    /**
     * Index of the first drawn row. On type 6, loopStep lets it advance up to items.length, past
     * the last full page, which is why paint checks each row index there.
     */
    public int scrollOffset;
    /**
     * Selected row. The slider uses it as its value from 1 to 10, and type 9 as the chosen card.
     */
    public int selectedIndex;
    /**
     * Index in gridRows of the leftmost visible data column. Its smallest value is 1, because
     * column 0 is the fixed label column.
     */
    public int columnOffset;
    /**
     * Row drawn in the highlight color on types 3, 4 and 7. This class only reads it.
     */
    public int highlightIndex;
    public int textX;
    /**
     * x where the data columns begin, to the right of the label column.
     */
    public int firstColumnX;
    public int columnWidth;
    /**
     * Width of the rank column built from firstIndex. It is 0 when there is no rank column, which
     * also keeps paintGridLines from drawing that column's divider.
     */
    public int indexWidth;
    /**
     * Pixels the type 6 text has moved past scrollOffset. loopStep keeps it between 0 and
     * lineHeight - 1 after each step.
     */
    public int scrollPixels;
    /**
     * Pixels added to scrollPixels on each loopStep. Negative values scroll back.
     */
    public int scrollSpeed;
    /**
     * Number of loopStep calls still to wait before scrolling resumes.
     */
    public int scrollDelay;
    public int columnsVisible;
    /**
     * Width of each visible middle column on type 7.
     */
    public int cellWidth;
    /**
     * Width of the fixed right-hand total column on type 7.
     */
    public int rightColumnWidth;
    /**
     * True when not every row fits. paintGridLines then starts its scanlines 10 pixels lower,
     * leaving room for the down arrow.
     */
    public boolean hasMoreRight;
    /**
     * True when some data columns are hidden. The constructors use it to decide on the one-time
     * hint.
     */
    public boolean hasMoreColumns;
    /**
     * Course index whose name, par and side are shown in the header, or -1 for a plain title.
     */
    public int imageIndex;
    public int parTotal;
    /**
     * Index into sideTextIds for the header's side line, so it must be 0 to 2.
     */
    public int sideIndex;
    /**
     * Width left for title text. paintHeader centres lines at half this width, which keeps them
     * clear of an icon aligned to the right.
     */
    public int textWidth;
    public Font font;
    public Image image;
    /**
     * Pitch between title lines: the title font's height plus 2.
     */
    public int lineSpacing;
    /**
     * Timer that runs RepaintTask during the intro. paint creates it whenever
     * RepaintTask.timerRunning is false.
     */
    public static Timer introTimer;
    /**
     * Starts true. While it is set, paint builds the main menu from RepaintTask.introTicks and
     * leaves out the centre arrows.
     */
    public static boolean introPlaying;
    public static boolean loadingPlaying;
    /**
     * While set, the selected main menu button is drawn from RepaintTask.animationTicks instead of
     * its still frame.
     */
    public static boolean animating;
    /**
     * Four photos loaded once by getScreen. The left card shows photo 0 when selected and photo 2
     * otherwise; the right card shows photo 1 when selected and photo 3 otherwise.
     */
    public static Image[] girlPhotos;
    /**
     * Written by paint for the selected row: true on types 0, 2, 3, 4 and 9, false on the others.
     */
    public static boolean highlightFlag;
    /**
     * Set once the dialog has been opened by a key. paint then also calls
     * DialogManager.drawDialogBox.
     */
    public static boolean dialogShown;
    /**
     * True on the first frame after the dialog opens or closes. paint then drops any pending
     * lastKey, so the key that caused the change is not applied a second time.
     */
    public static boolean firstFrame;
    /**
     * Title text id per screen number, or -1 for no title.
     */
    public static int[] textIds;
    /**
     * Label text ids per screen number, turned into item labels by getScreen.
     */
    public static int[][] itemIndexTable;
    /**
     * Cache of the 20 numbered screens. onMenuCommand identifies the sending screen by reference
     * against these entries, so a slot that is replaced or set to null no longer matches the
     * screen that used to be there.
     */
    public static MenuScreen[] screens;
    /**
     * Body texts shown by showHelp and showRules as type 5 screens.
     */
    public static String helpText;
    public static String rulesText;

    /**
     * The slider screen. Its value is kept between 1 and 10 by onAction and starts at 6.
     */
    public MenuScreen( int kind )
    {
        // The font is set before layoutTitle because layoutTitle measures and wraps the title with
        // it.
        this.font = titleFont;
        // layoutTitle sets bottomBarY. paintSlider uses it to centre the bar in the space below
        // the header.
        this.layoutTitle( Golf.texts[93], (Image)null, -1, 0 );
        this.screenType = 8;
        this.setSoftKeys( returnCommand, closeCommand );
        this.selectedIndex = 6;
    }

    public MenuScreen( int screenType, String title, String text )
    {
        this.font = titleFont;
        // Must run before the visibleCount arithmetic, because it sets bottomBarY from the height
        // of the wrapped title.
        this.layoutTitle( title, (Image)null, -1, 0 );
        this.screenType = screenType;
        this.items = wrapText( text, screenWidth - 2, normalFont );
        // Example: baseHeight 200, bottomBarY 40 and lineHeight 14 give 160 / 14 = 11 fitting
        // lines. If the text wraps to 9 lines they all fit, so no arrows are needed; visibleCount
        // is 11 until the clamp below lowers it to 9.
        int fittingLines = ( super.baseHeight - super.bottomBarY ) / lineHeight;

        if ( fittingLines >= this.items.length )
        {
            this.visibleCount = fittingLines;
        }
        else
        {
            // When scrolling is needed, 18 pixels are reserved: 9 above the rows for the up arrow
            // and 9 below for the down arrow. With the numbers above and 20 wrapped lines this
            // gives (160 - 18) / 14 = 10 rows.
            this.visibleCount = ( super.baseHeight - super.bottomBarY - 18 ) / lineHeight;
        }

        // Without this clamp, paint's row loop would index past the last wrapped line.
        if ( this.visibleCount > this.items.length )
        {
            this.visibleCount = this.items.length;
        }

        this.setSoftKeys( returnCommand, (Command)null );
    }

    public MenuScreen( int screenType, String text )
    {
        this.font = titleFont;
        this.layoutTitle( " ", (Image)null, -1, 0 );
        this.screenType = screenType;
        // The text is wrapped 46 pixels narrower than the screen; paintBio draws these lines at x
        // 42, beside a photo drawn at x 10.
        this.items = wrapText( text, screenWidth - 46, normalFont );
        this.setSoftKeys( returnCommand, (Command)null );
    }

    public MenuScreen( int screenType, String title, String[] items, Image icon, int imageIndex, int sideIndex )
    {
        this.font = titleFont;
        // For imageIndex 0 or more, layoutTitle replaces icon and title with the course's image
        // and name.
        this.layoutTitle( title, icon, imageIndex, sideIndex );
        this.screenType = screenType;
        this.items = items;
        // List screens get a side bar as wide as iconWidth, and item text starts 6 pixels to its
        // right.
        super.sideBarWidth = iconWidth;
        this.textX = super.sideBarWidth + 6;

        if ( this.screenType == 1 )
        {
            // On type 1 the side bar grows to starWidth + 2 when iconWidth is narrower than that.
            if ( super.sideBarWidth < starWidth + 2 )
            {
                super.sideBarWidth = starWidth + 2;
            }

            // Type 1 gets no return soft key, so onMenuCommand never receives returnCommand from
            // it.
            this.setSoftKeys( (Command)null, closeCommand );
        }
        else
        {
            this.setSoftKeys( returnCommand, closeCommand );
        }

        // Unlike the text constructor, lists always reserve the 18 arrow pixels, even when every
        // item would fit.
        this.visibleCount = ( super.baseHeight - super.bottomBarY - 18 ) / lineHeight;

        if ( this.visibleCount > items.length )
        {
            this.visibleCount = items.length;
        }
    }

    public MenuScreen( int screenType, String title, String[][] gridRows )
    {
        System.out.println( "+++  STATS_SCREEN  +++" );
        this.font = titleFont;
        this.layoutTitle( title, (Image)null, -1, 0 );
        this.screenType = screenType;
        // gridRows[0] is the label column and also serves as the row list.
        this.items = gridRows[0];
        // A narrow fixed side bar of 7 pixels, so labels start at x 13.
        super.sideBarWidth = 7;
        this.textX = super.sideBarWidth + 6;
        this.visibleCount = ( super.baseHeight - super.bottomBarY - 18 ) / lineHeight;

        if ( this.visibleCount > this.items.length )
        {
            this.visibleCount = this.items.length;
        }

        this.gridRows = gridRows;
        this.columnOffset = 1;
        // The value column is as wide as the widest entry in gridRows[1] plus 2; type 3 paints
        // only that column, aligned to the right.
        this.columnWidth = maxTextWidth( gridRows[1], normalFont ) + 2;
        this.firstColumnX = maxTextWidth( gridRows[0], normalFont ) + this.textX + 1;
        // indexWidth is still 0 here, so spare is what is left after side bar, labels and one
        // value column. Example: baseWidth 176, sideBarWidth 7, firstColumnX 80 and columnWidth 30
        // leave 59, so the column grows by 59 * 2 / 3 = 39, to 69.
        int spare = super.baseWidth - super.sideBarWidth - this.indexWidth - this.firstColumnX - this.columnWidth;

        if ( spare > 0 )
        {
            this.columnWidth += spare * 2 / 3;
        }

        this.setSoftKeys( returnCommand, (Command)null );
    }

    public MenuScreen( int screenType, String title, String[][] gridRows, String[] columnHeaders, int[] rowColors, int firstIndex, Image icon, int imageIndex, int sideIndex )
    {
        this.font = titleFont;
        this.layoutTitle( title, icon, imageIndex, sideIndex );
        this.screenType = screenType;
        this.items = gridRows[0];
        // A header row of lineHeight + 3 pixels sits above the data, so only the remaining height
        // is shared among rows.
        int fittingRows = ( super.baseHeight - super.bottomBarY - ( lineHeight + 3 ) ) / lineHeight;

        if ( fittingRows >= this.items.length )
        {
            this.visibleCount = this.items.length;
        }
        else
        {
            // On overflow only 9 pixels are kept, for the down arrow; the up arrow is drawn inside
            // the header row by paintColumnHeaders.
            this.visibleCount = ( super.baseHeight - super.bottomBarY - ( lineHeight + 3 ) - 9 ) / lineHeight;
        }

        if ( this.visibleCount > this.items.length )
        {
            this.visibleCount = this.items.length;
        }

        this.gridRows = gridRows;
        this.columnHeaders = columnHeaders;
        this.columnOffset = 1;
        this.rowColors = rowColors;
        // Type 4 text starts 4 pixels from the left; a rank column moves it further right.
        this.textX = 4;
        this.columnWidth = 0;

        // All data columns share one width: the widest cell of any column plus 2. This keeps the
        // grid regular as columns scroll.
        for ( int column = 1; column < gridRows.length; ++column )
        {
            int needed = maxTextWidth( gridRows[column], normalFont ) + 2;

            if ( this.columnWidth < needed )
            {
                this.columnWidth = needed;
            }
        }

        // Header texts can widen the columns too. Entry 0 belongs to the label column and is
        // handled separately below.
        if ( columnHeaders != null )
        {
            for ( int column = 1; column < columnHeaders.length; ++column )
            {
                int needed = normalFont.stringWidth( columnHeaders[column] ) + 2;

                if ( this.columnWidth < needed )
                {
                    this.columnWidth = needed;
                }
            }
        }

        // A positive firstIndex numbers the rows; for example 11 gives labels "11", "12" and so
        // on, drawn in their own column at the left.
        if ( firstIndex > 0 )
        {
            this.indexLabels = new String[gridRows[0].length];

            for ( int row = 0; row < this.indexLabels.length; ++row )
            {
                this.indexLabels[row] = new StringBuffer().append( firstIndex + row ).toString();
            }

            this.indexWidth = maxTextWidth( this.indexLabels, normalFont ) + 2;
            this.textX += this.indexWidth;
        }

        // Data starts one pixel after the widest row label.
        this.firstColumnX = maxTextWidth( gridRows[0], normalFont ) + this.textX + 1;

        if ( columnHeaders != null )
        {
            // The label column must also hold its header plus 16 pixels.
            int headerWidth = normalFont.stringWidth( this.columnHeaders[0] ) + 16 + this.textX;

            if ( this.firstColumnX < headerWidth )
            {
                this.firstColumnX = headerWidth;
            }
        }

        int dataColumns = gridRows.length - 1;
        int available;

        // If not even one column fits, one column is forced and the label area shrinks. Example:
        // baseWidth 176, no rank column, firstColumnX 160 and columnWidth 30 give available 16; it
        // becomes 30 and firstColumnX moves back to 146.
        if ( ( available = super.baseWidth - this.indexWidth - this.firstColumnX ) < this.columnWidth )
        {
            available = this.columnWidth;
            this.firstColumnX = super.baseWidth - this.indexWidth - available;
        }

        int columns;

        // When every column fits, the columns stretch to fill the room: with 116 pixels and 2 data
        // columns, columnWidth becomes 58.
        if ( ( columns = available / this.columnWidth ) > dataColumns )
        {
            columns = dataColumns;
            this.columnWidth = available / columns;
        }

        if ( columns < dataColumns )
        {
            // leave room for the scroll arrows
            int remaining;

            // The arrows take 6 pixels (4 + 2). Example: baseWidth 176, firstColumnX 60,
            // columnWidth 30 and 5 data columns give 116 / 30 = 3 columns; (176 - 60 - 6) / 30
            // still gives 3.
            if ( ( remaining = super.baseWidth - this.indexWidth - this.firstColumnX - 4 - 2 ) < this.columnWidth )
            {
                remaining = this.columnWidth;
                this.firstColumnX = super.baseWidth - this.indexWidth - remaining - 4 - 2;
            }

            columns = remaining / this.columnWidth;
        }

        // The two flags record hidden columns and hidden rows. The second one decides the extra
        // gap below the grid in paintGridLines.
        this.hasMoreColumns = columns != dataColumns;
        this.hasMoreRight = this.visibleCount != gridRows[0].length;
        this.columnsVisible = columns;

        // The static counter limits this hint to two showings per run, and only while stageCount is
        // below 3.
        if ( this.hasMoreColumns && Golf.stageCount < 3 && gridHintCount < 2 )
        {
            ++gridHintCount;
            this.setText( Golf.texts[55], true, 894726, true, false, false, false );
        }

        this.setSoftKeys( returnCommand, (Command)null );
    }

    public MenuScreen( int screenType, String title, String[][] gridRows, String[][] gridHeaderRows, int[][] rowColorTable )
    {
        this.font = titleFont;
        // imageIndex -1 keeps the given title but still places the current course image on the
        // right of the header.
        this.layoutTitle( title, screenImages[CourseManager.courseIndex], -1, 0 );
        this.screenType = screenType;
        this.rowColorTable = rowColorTable;
        // rowColors points at the label column's colors, so code that only tests it for null sees
        // a color table.
        this.rowColors = rowColorTable[0];
        this.gridRows = gridRows;
        this.gridHeaderRows = gridHeaderRows;
        this.items = gridRows[0];
        // The fixed label column must fit the widest label, both in gridRows[0] and in the first
        // header column, plus 1.
        int labelWidth = maxTextWidth( gridRows[0], normalFont ) + 1;
        int headerLabelWidth = maxTextWidth( gridHeaderRows[0], normalFont ) + 1;

        if ( labelWidth < headerLabelWidth )
        {
            labelWidth = headerLabelWidth;
        }

        // It must also fit the label column's third header line plus 22 pixels and its first
        // header line plus 16 pixels.
        int thirdHeaderWidth = normalFont.stringWidth( gridHeaderRows[0][2] ) + 22;

        if ( labelWidth < thirdHeaderWidth )
        {
            labelWidth = thirdHeaderWidth;
        }

        int firstHeaderWidth = normalFont.stringWidth( gridHeaderRows[0][0] ) + 16;

        if ( labelWidth < firstHeaderWidth )
        {
            labelWidth = firstHeaderWidth;
        }

        // The last column holds fixed totals. Its width fits its cells and its three header lines,
        // plus 4.
        int lastColumn = gridRows.length - 1;
        int lastWidth = maxTextWidth( gridRows[lastColumn], normalFont ) + 4;
        int lastHeaderWidth = maxTextWidth( gridHeaderRows[lastColumn], normalFont ) + 4;

        if ( lastWidth < lastHeaderWidth )
        {
            lastWidth = lastHeaderWidth;
        }

        // The last column's first header line plus 20 pixels is also a lower bound, applied to
        // labelWidth rather than to lastWidth.
        int lastTitleWidth = normalFont.stringWidth( gridHeaderRows[lastColumn][0] ) + 4 + 16;

        if ( labelWidth < lastTitleWidth )
        {
            labelWidth = lastTitleWidth;
        }

        int widestCell = 0;

        // Middle columns 1 to lastColumn - 1 share one width: the widest middle cell or header
        // line, plus 4.
        for ( int column = 1; column < lastColumn; ++column )
        {
            int needed = maxTextWidth( gridRows[column], normalFont ) + 4;

            if ( widestCell < needed )
            {
                widestCell = needed;
            }

            int headerNeeded = maxTextWidth( gridHeaderRows[column], normalFont ) + 4;

            if ( widestCell < headerNeeded )
            {
                widestCell = headerNeeded;
            }
        }

        int middleColumns = gridRows.length - 2;
        int available;

        // If not even one middle column fits between the fixed columns, one is forced and the
        // label column gives up the room.
        if ( ( available = super.baseWidth - labelWidth - lastWidth ) < widestCell )
        {
            available = widestCell;
            labelWidth = super.baseWidth - lastWidth - available;
        }

        int columns;

        // Capped at the number of middle columns, so a narrow table does not claim columns it
        // lacks.
        if ( ( columns = available / widestCell ) > middleColumns )
        {
            columns = middleColumns;
        }

        // Cells share all the width between the fixed columns, and the middle block is packed
        // against the total column, so the remainder of the division goes to the label column.
        // Example: baseWidth 176, labelWidth 50, lastWidth 30 and widestCell 25 with 9 middle
        // columns give 96 / 25 = 3 columns, cell 32 and firstX 50.
        int cell = ( super.baseWidth - labelWidth - lastWidth ) / columns;
        int firstX = super.baseWidth - lastWidth - cell * columns;
        this.columnsVisible = columns;
        this.cellWidth = cell;
        this.firstColumnX = firstX;
        this.rightColumnWidth = lastWidth;
        // Three header lines plus 3 pixels come off the row area.
        int rowArea = super.baseHeight - super.bottomBarY - ( lineHeight * 3 + 3 );

        if ( rowArea / lineHeight >= gridRows[0].length )
        {
            this.visibleCount = gridRows[0].length;
        }
        else
        {
            // On overflow 9 pixels are kept for the down arrow; the up arrow sits in the header.
            this.visibleCount = ( rowArea - 9 ) / lineHeight;
        }

        // The table opens on the rightmost middle columns, beside the totals. With 11 columns and
        // 4 visible, columnOffset is 6, showing columns 6 to 9; that is also the largest offset
        // scrollRight allows for type 7.
        this.columnOffset = gridRows.length - this.columnsVisible - 1;
        this.hasMoreColumns = columns != middleColumns;
        this.hasMoreRight = this.visibleCount != gridRows[0].length;

        if ( this.hasMoreColumns && Golf.stageCount < 3 && tableHintCount < 2 )
        {
            ++tableHintCount;
            this.setText( Golf.texts[55], true, 894726, true, false, false, false );
        }

        // Type 7 offers backCommand as its only soft key, and dismissMessage leaves it that way
        // instead of restoring returnCommand and closeCommand.
        this.setSoftKeys( (Command)null, backCommand );
    }

    /**
     * Sizes the header. It stores the icon, the wrapped title lines and textWidth, then sets
     * bottomBarY to 7 pixels below the taller of icon and text. It does not recompute
     * visibleCount, so callers that relayout an existing screen must redo that themselves.
     */
    public final void layoutTitle( String title, Image icon, int imageIndex, int sideIndex )
    {
        this.imageIndex = imageIndex;

        // A non-negative imageIndex makes this a course header: the caller's icon and title are
        // replaced by the course image and name, and the par total and side are kept for
        // paintHeader.
        if ( imageIndex >= 0 )
        {
            icon = screenImages[imageIndex];
            title = CourseManager.courseNames[imageIndex];
            this.parTotal = CourseManager.parTotals[imageIndex];
            this.sideIndex = sideIndex;
        }

        int titleHeight = 0;
        int textArea = screenWidth;

        if ( icon != null )
        {
            this.image = icon;

            // titleImage counts as a fixed 20 pixels and leaves the full width for text. Any other
            // icon adds its height plus 8 and takes its width plus 8 from the text area.
            if ( icon == titleImage )
            {
                titleHeight = 20;
            }
            else
            {
                titleHeight = icon.getHeight() + 8;
                textArea -= icon.getWidth() + 8;
            }
        }

        // A null title leaves wrappedLines and lineSpacing as an earlier call set them.
        if ( title != null )
        {
            this.lineSpacing = this.font.getHeight() + 2 + 0;
            this.wrappedLines = wrapText( title, textArea - 2, this.font );
            int textHeight;

            // A course header adds two lines (par and side) and 5 pixels. Example: lineSpacing 14
            // and a one-line course name give (1 + 2) * 14 + 5 = 47, so bottomBarY becomes 54
            // unless the icon is taller.
            if ( imageIndex >= 0 )
            {
                textHeight = ( this.wrappedLines.length + 2 ) * this.lineSpacing + 5;
            }
            else
            {
                textHeight = this.wrappedLines.length * this.lineSpacing;
            }

            if ( titleHeight < textHeight )
            {
                titleHeight = textHeight;
            }
        }

        this.textWidth = textArea;
        // Every row position and visibleCount computation starts from bottomBarY. paintHeader
        // centres its content within bottomBarY - 7.
        super.bottomBarY = titleHeight + 7;
    }

    /**
     * Draws the background, the header image and the title lines, and for a course header the par
     * and side boxes, all within the height layoutTitle computed.
     */
    public final void paintHeader( Graphics graphics )
    {
        graphics.drawImage( GolfCanvas.bgImage, 0, 0, 0 );

        if ( this.image != null )
        {
            // Without title lines the image is centred at the top (anchor 17 is HCENTER | TOP).
            // With title lines it is aligned right, 6 pixels from the edge (anchor 24 is RIGHT |
            // TOP), and centred vertically within bottomBarY - 7.
            if ( this.wrappedLines == null )
            {
                graphics.drawImage( this.image, screenWidth / 2, 0, 17 );
            }
            else
            {
                int imageHeight = this.image.getHeight();
                this.image.getWidth();
                int imageTop = ( super.bottomBarY - 7 - imageHeight ) / 2;
                graphics.drawImage( this.image, screenWidth - 4 - 2, imageTop + 2, 24 );
            }
        }

        if ( this.wrappedLines != null )
        {
            Font headerFont = this.font;

            graphics.setFont( headerFont );
            int lineCount = this.imageIndex >= 0 ? this.wrappedLines.length + 2 : this.wrappedLines.length;
            int extra = this.imageIndex >= 0 ? 5 : 0;
            // The title lines, plus the two course lines and 5 pixels on a course header, are
            // centred vertically in the same space that layoutTitle sized.
            int lineY = ( super.bottomBarY - 7 - lineCount * this.lineSpacing - extra ) / 2;
            int centerX = this.textWidth / 2;
            int textColor = 16777215;
            int outlineColor = 10910;

            // On one particular background color, the text and outline colors change to a
            // different pair.
            if ( super.backgroundColor == 16762124 )
            {
                textColor = 8403968;
                outlineColor = 16776192;
            }

            for ( int line = 0; line < this.wrappedLines.length; ++line )
            {
                drawShadowText( this.wrappedLines[line], centerX, centerTextY( lineY, this.lineSpacing, headerFont ), graphics, 17, textColor, outlineColor );
                lineY += this.lineSpacing;
            }

            if ( this.imageIndex >= 0 )
            {
                lineY++;
                // The par and side boxes are as wide as texts[53] plus a fixed extra string, and
                // are centred under the title within textWidth.
                int boxWidth = headerFont.stringWidth( Golf.texts[53] ) + headerFont.stringWidth( "\u5bbd\u5ea6" );
                int boxX = ( this.textWidth - boxWidth ) / 2;
                fillPanel( graphics, boxX, lineY, boxWidth, this.lineSpacing, 8631413 );
                graphics.fillRect( boxX, lineY + this.lineSpacing + 2, boxWidth, this.lineSpacing );
                drawShadowText( new StringBuffer( String.valueOf( Golf.texts[51] ) ).append( this.parTotal ).toString(), centerX, centerTextY( lineY, this.lineSpacing, headerFont ), graphics, 17, 0, 0 );
                // The side line sits lineSpacing + 2 below the par line, matching the offset of
                // the second filled box.
                int sideY = lineY + ( this.lineSpacing + 2 );
                // sideIndex indexes sideTextIds, so it must be 0 to 2.
                drawShadowText( Golf.texts[sideTextIds[this.sideIndex]], centerX, centerTextY( sideY, this.lineSpacing, headerFont ), graphics, 17, 0, 0 );
            }

            return;
        }
    }

    /**
     * Draws the type 4 header row: the label header on the left, the headers of the visible
     * columns, and the scroll arrows.
     */
    public final void paintColumnHeaders( Graphics graphics )
    {
        int top = super.bottomBarY;

        fillPanel( graphics, 0, super.bottomBarY, super.baseWidth, super.baseHeight, 6495 );
        graphics.setColor( 894726 );
        // Three horizontal lines close the header row. That is why paint starts the data rows
        // lineHeight + 3 below bottomBarY.
        graphics.drawLine( 0, top + lineHeight + 2, screenWidth, top + lineHeight + 2 );
        graphics.drawLine( 0, top + lineHeight - 0, screenWidth, top + lineHeight - 0 );
        graphics.setColor( 3930922 );
        graphics.drawLine( 0, top + lineHeight + 1, screenWidth, top + lineHeight + 1 );
        graphics.setColor( 16776192 );
        // 7 pixels at the right edge are kept for the right arrow only when some columns are
        // hidden. paint and paintGridLines use the same rule, so cells, headers and dividers line
        // up.
        int arrowRoom = this.columnHeaders.length - 1 == this.columnsVisible ? 0 : 7;
        int labelArea = super.baseWidth - this.columnWidth * this.columnsVisible - arrowRoom - this.textX;
        int labelX = centerTextX( this.textX, labelArea, normalFont, this.columnHeaders[0] );
        int textTop = centerTextY( top, lineHeight, normalFont );

        drawShadowText( this.columnHeaders[0], labelX + 1, textTop, graphics, 20, 16776192, 16776192 );
        // Visible columns are aligned right: they start columnWidth * columnsVisible + arrowRoom
        // from the right edge.
        int columnX = super.baseWidth - this.columnWidth * this.columnsVisible - arrowRoom;

        for ( int column = 0; column < this.columnsVisible; ++column )
        {
            int headerX = centerTextX( columnX, this.columnWidth, normalFont, this.columnHeaders[this.columnOffset + column] );
            drawShadowText( this.columnHeaders[this.columnOffset + column], headerX, textTop, graphics, 20, 16776192, 16776192 );
            columnX += this.columnWidth;
        }

        int arrowY = top + ( lineHeight - 7 ) / 2;

        // The left arrow appears once columnOffset is above 1. The right arrow appears while
        // columnOffset is below gridRows.length - columnsVisible, which is the limit scrollRight
        // uses for type 4.
        if ( this.columnOffset > 1 )
        {
            fillTriangleLeft( graphics, labelArea - 4 - 1 + this.textX, arrowY, 7, 16762124 );
        }

        if ( this.columnOffset < this.gridRows.length - this.columnsVisible )
        {
            fillTriangleRight( graphics, super.baseWidth - 4 - 1, arrowY, 7, 16762124 );
        }

        // When rows above are hidden, the up arrow is drawn inside the header row instead of in a
        // reserved band.
        if ( this.scrollOffset > 0 )
        {
            fillTriangleUp( graphics, this.textX, top + lineHeight - 4 - 3, 7, 16762124 );
        }
    }

    /**
     * Draws type 7's three header lines across the label column, the visible middle columns and
     * the fixed total column, then the arrows on the first line.
     */
    public final void paintTableHeader( Graphics graphics )
    {
        int top = super.bottomBarY;

        fillPanel( graphics, 0, super.bottomBarY, super.baseWidth, super.baseHeight, 6495 );
        graphics.setColor( 894726 );
        graphics.drawLine( 0, top + lineHeight * 3 + 2, screenWidth, top + lineHeight * 3 + 2 );
        graphics.drawLine( 0, top + lineHeight * 3 - 0, screenWidth, top + lineHeight * 3 - 0 );
        graphics.setColor( 3930922 );
        graphics.drawLine( 0, top + lineHeight * 3 + 1, screenWidth, top + lineHeight * 3 + 1 );
        graphics.setColor( 16776192 );
        String[] firstHeader = this.gridHeaderRows[0];
        String[] lastHeader = this.gridHeaderRows[this.gridHeaderRows.length - 1];

        // Each pass draws one header line and moves top down by lineHeight; textTop is recomputed
        // from the new top on each pass.
        for ( int line = 0; line < 3; ++line )
        {
            int textTop = centerTextY( top, lineHeight, normalFont );
            String label = firstHeader[line];

            drawShadowText( label, centerTextX( 0, this.firstColumnX, normalFont, label ), textTop, graphics, 20, 16776192, 16776192 );
            String lastLabel = lastHeader[line];
            drawShadowText( lastLabel, centerTextX( super.baseWidth - this.rightColumnWidth, this.rightColumnWidth, normalFont, lastLabel ), textTop, graphics, 20, 16776192, 16776192 );

            for ( int column = 0; column < this.columnsVisible; ++column )
            {
                int index = this.columnOffset + column;
                String cell = this.gridHeaderRows[index][line];
                int cellX = this.firstColumnX + column * this.cellWidth + 1;
                drawShadowText( cell, centerTextX( cellX, this.cellWidth, normalFont, cell ), textTop, graphics, 20, 16776192, 16776192 );
            }

            if ( line != 2 )
            {
                graphics.setColor( 3930922 );
                graphics.drawLine( 0, top + lineHeight - 1, super.baseWidth - this.rightColumnWidth, top + lineHeight - 1 );
            }

            top += lineHeight;
        }

        // The arrows belong on the first header line, so the original bottomBarY is used again
        // after top has moved.
        int headerTop = super.bottomBarY;
        int arrowY = headerTop + ( lineHeight - 7 ) / 2;
        int columnX = this.firstColumnX;

        if ( this.columnOffset > 1 )
        {
            fillTriangleLeft( graphics, columnX - 4 - 1, arrowY, 7, 16762124 );
        }

        // The right limit leaves out the total column, matching the extra 1 that scrollRight
        // reserves for type 7.
        if ( this.columnOffset < this.gridRows.length - 1 - this.columnsVisible )
        {
            fillTriangleRight( graphics, super.baseWidth - this.rightColumnWidth + 1 + 2, arrowY, 7, 16762124 );
        }

        if ( this.scrollOffset > 0 )
        {
            fillTriangleUp( graphics, 1, headerTop + lineHeight * 3 - 4 - 3, 7, 16762124 );
        }
    }

    /**
     * Draws one type 7 row: label, total and visible middle cells, each over its own background
     * from rowColorTable when one is set.
     */
    public final void paintTableRow( Graphics graphics, int row, int rowY )
    {
        int color = 16777215;
        int textTop = centerTextY( rowY, lineHeight, normalFont );
        String[] firstColumn = this.gridRows[0];
        String[] lastColumn = this.gridRows[this.gridRows.length - 1];
        String label = firstColumn[row];

        if ( this.rowColorTable != null )
        {
            fillPanel( graphics, 0, rowY, this.firstColumnX, lineHeight, this.rowColorTable[0][row] );
        }

        // The label is clipped to the label column so a long label cannot run under the cells. The
        // clip then returns to the full area plus the 5 extra pixels paint uses.
        graphics.setClip( 0, textTop, this.firstColumnX, lineHeight );
        drawShadowText( label, 1, textTop, graphics, 20, color, color );
        graphics.setClip( 0, 0, super.baseWidth, super.baseHeight + 5 );
        String total = lastColumn[row];
        int totalX = centerTextX( super.baseWidth - this.rightColumnWidth, this.rightColumnWidth, normalFont, total );

        if ( this.rowColorTable != null )
        {
            fillPanel( graphics, super.baseWidth - this.rightColumnWidth, rowY, this.rightColumnWidth, lineHeight, this.rowColorTable[this.rowColorTable.length - 1][row] );
        }

        drawShadowText( total, totalX, textTop, graphics, 20, color, color );

        for ( int column = 0; column < this.columnsVisible; ++column )
        {
            // Each cell and its background use the same column index into gridRows and
            // rowColorTable.
            int index = this.columnOffset + column;
            String cell = this.gridRows[index][row];
            int cellX = this.firstColumnX + column * this.cellWidth + 1;
            int cellTextX = centerTextX( cellX, this.cellWidth, normalFont, cell );

            if ( this.rowColorTable != null )
            {
                fillPanel( graphics, cellX, rowY, this.cellWidth, lineHeight, this.rowColorTable[index][row] );
            }

            drawShadowText( cell, cellTextX, textTop, graphics, 20, color, color );
        }

        graphics.setColor( 3930922 );
        graphics.drawLine( 0, rowY + lineHeight - 1, super.baseWidth, rowY + lineHeight - 1 );
    }

    /**
     * Draws the down arrow when rows exist below the visible block. By default x sits inside the
     * side bar: with digitWidth 9 and sideBarWidth 19 it is 19 - 7 - 1 = 11. Types 3 and 4 use
     * textX, types 5 and 6 the centre, and type 7 x 1.
     */
    public final void paintDownArrow( Graphics graphics, int y )
    {
        if ( this.visibleCount + this.scrollOffset < this.items.length )
        {
            // Leaves a 3-pixel gap below the last row.
            y += 3;
            int arrowX = super.sideBarWidth - 7 - ( digitWidth - 7 ) / 2;

            if ( this.screenType == 4 || this.screenType == 3 )
            {
                arrowX = this.textX;
            }

            if ( 6 == this.screenType || this.screenType == 5 )
            {
                arrowX = ( super.baseWidth - 7 ) / 2;
            }

            if ( this.screenType == 7 )
            {
                arrowX = 1;
            }

            fillTriangleDown( graphics, arrowX, y, 7, 16762124 );
        }
    }

    /**
     * Centre arrows used only by the type 1 main menu, at fixed y positions chosen by paint.
     */
    public final void paintCenterUpArrow( Graphics graphics, int y )
    {
        if ( this.scrollOffset > 0 )
        {
            fillTriangleUp( graphics, ( screenWidth >> 1 ) - 3, y, 7, 15597568 );
        }
    }

    public final void paintCenterDownArrow( Graphics graphics, int y )
    {
        if ( this.visibleCount + this.scrollOffset < this.items.length )
        {
            y += 3;
            fillTriangleDown( graphics, ( screenWidth >> 1 ) - 3, y, 7, 15597568 );
        }
    }

    /**
     * Uses the same x rules as paintDownArrow, but has no type 7 case; paint does not call it for
     * types 1, 4 and 7, whose up arrows are drawn elsewhere.
     */
    public final void paintUpArrow( Graphics graphics, int y )
    {
        if ( this.scrollOffset > 0 )
        {
            int arrowX = super.sideBarWidth - 7 - ( digitWidth - 7 ) / 2;

            if ( this.screenType == 4 || this.screenType == 3 )
            {
                arrowX = this.textX;
            }

            if ( 6 == this.screenType || this.screenType == 5 )
            {
                arrowX = ( super.baseWidth - 7 ) / 2;
            }

            fillTriangleUp( graphics, arrowX, y, 7, 16762124 );
        }
    }

    /**
     * Draws two cards at fixed pixel positions for type 9. selectedIndex 0 highlights the left
     * card and any other value the right one, and each card shows a different photo when it is
     * selected. Only the centred captions follow screenWidth.
     */
    public final void paintCharacterSelect( Graphics graphics )
    {
        Assets.drawSprites( graphics, screenWidth, screenHeight, Assets.spriteData[0], Assets.tileData, 44, 30, 2, 2 );
        graphics.setClip( 0, 0, screenWidth, screenHeight );
        int selectedColor = 9060660;
        int otherColor = 3694888;
        graphics.setColor( 6383928 );
        graphics.setColor( 0 );
        graphics.drawString( "\u5de6\u53f3\u9009\u62e9", screenWidth >> 1, 30, 17 );

        // Photos use anchor 33 (HCENTER | BOTTOM) at y 130, so they rest near the lower edge of
        // cards spanning y 60 to 132. Each choice has its own pair of caption lines.
        if ( this.selectedIndex == 0 )
        {
            graphics.setColor( selectedColor );
            graphics.fillRoundRect( 58, 60, 55, 72, 10, 10 );
            graphics.drawImage( girlPhotos[0], 85, 130, 33 );
            graphics.setColor( otherColor );
            graphics.fillRoundRect( 127, 60, 55, 72, 10, 10 );
            graphics.drawImage( girlPhotos[3], 154, 130, 33 );
            graphics.setColor( 12513194 );
            graphics.drawString( "\u64c5\u957f\u5207\u524a\u51fb\u7403", screenWidth >> 1, 155, 33 );
            graphics.drawString( "1982-06-17", screenWidth >> 1, 175, 33 );
            return;
        }

        graphics.setColor( otherColor );
        graphics.fillRoundRect( 58, 60, 55, 72, 10, 10 );
        graphics.drawImage( girlPhotos[2], 85, 130, 33 );
        graphics.setColor( selectedColor );
        graphics.fillRoundRect( 127, 60, 55, 72, 10, 10 );
        graphics.drawImage( girlPhotos[1], 154, 130, 33 );
        graphics.setColor( 12513194 );
        graphics.drawString( "\u64c5\u957f\u77ed\u63a8", screenWidth >> 1, 155, 33 );
        graphics.drawString( "1987-02-09", screenWidth >> 1, 175, 33 );
    }

    /**
     * Draws one photo at (10, 49) and every item line from y 50 at x 42, spaced by the current
     * font's height plus 2. Nothing scrolls, so every wrapped line is drawn.
     */
    public final void paintBio( Graphics graphics )
    {
        // photoIndex must be 0 to 3, the photo slots.
        graphics.drawImage( girlPhotos[PlayScreen.photoIndex], 10, 49, 0 );

        for ( int line = 0; line < this.items.length; ++line )
        {
            graphics.drawString( this.items[line], 42, 50 + line * ( graphics.getFont().getHeight() + 2 ), 20 );
        }
    }

    /**
     * Draws ten segments between two arrows and fills the first selectedIndex of them.
     */
    public final void paintSlider( Graphics graphics )
    {
        int top = super.bottomBarY;
        int barY = top + ( super.baseHeight - top - 7 ) / 2;
        // The step leaves 6 + 7 pixels free. Example: baseWidth 176 gives step 16, so each segment
        // is 14 pixels wide and the row of ten spans 160 pixels centred on centerX.
        int step = ( super.baseWidth - 6 - 7 ) / 10;
        int barX = centerX - step * 5;
        int color = 15597568;

        // Values 1 to 3, 4 and 5, 6 and 7, and 8 to 10 each get their own color.
        if ( this.selectedIndex > 3 )
        {
            color = 16762124;
        }

        if ( this.selectedIndex > 5 )
        {
            color = 16776192;
        }

        if ( this.selectedIndex > 7 )
        {
            color = 894726;
        }

        fillTriangleLeft( graphics, 2, barY, 7, color );
        fillTriangleRight( graphics, super.baseWidth - 2 - 3, barY, 7, color );
        graphics.setColor( color );

        for ( int segment = 0; segment < 10; ++segment )
        {
            if ( segment < this.selectedIndex )
            {
                graphics.fillRect( barX, barY, step - 2, 7 );
            }
            else
            {
                // Empty segments use height 6 because drawRect covers one extra pixel, so their
                // outline matches the 7-pixel filled segments.
                graphics.drawRect( barX, barY, step - 2, 6 );
            }

            barX += step;
        }

        // The two labels go 9 pixels below the bar, one aligned left and one aligned right.
        barY += 9;
        graphics.setColor( 16777215 );
        graphics.drawString( Golf.texts[97], 2, barY, 20 );
        graphics.drawString( Golf.texts[98], super.baseWidth - 2, barY, 24 );
    }

    /**
     * Paints a full frame under super.lock: bottom bar and header, the type's content, arrows and
     * dividers, then the dialog overlay and its key polling, and finally super.paint.
     */
    public final void paint( Graphics graphics )
    {
        synchronized ( super.lock )
        {
            // The clip includes 5 pixels below baseHeight; later branches restore this same clip
            // after narrowing it.
            graphics.setClip( 0, 0, super.baseWidth, super.baseHeight + 5 );
            int itemX = this.textX;

            this.drawBottomBar( graphics, false );
            this.paintHeader( graphics );
            graphics.setFont( normalFont );

            // The main menu always lays out six buttons, whatever the constructor computed.
            if ( this.screenType == 1 )
            {
                this.visibleCount = 6;
            }

            // Types 9, 10 and 8 draw their own content and return before the row loop. Type 9
            // falls through to the list and dialog code while DialogManager.dialogVisible is set.
            if ( this.screenType == 9 && !DialogManager.dialogVisible )
            {
                this.paintCharacterSelect( graphics );
                super.paint( graphics );
                return;
            }

            if ( this.screenType == 10 )
            {
                this.paintBio( graphics );
                super.paint( graphics );
                return;
            }

            if ( this.screenType == 8 )
            {
                this.paintSlider( graphics );
                super.paint( graphics );
                return;
            }

            // rowY is the top of the first row. Each header type moves it down by its header
            // height plus 3.
            int rowY = super.bottomBarY;

            if ( this.screenType == 4 )
            {
                this.paintColumnHeaders( graphics );
                rowY += lineHeight + 3;
            }
            else if ( this.screenType == 7 )
            {
                this.paintTableHeader( graphics );
                rowY += lineHeight * 3 + 3;
            }
            else
            {
                // When types 5 and 6 have more lines than fit, the rows are centred: a panel
                // covers the margin above, and the 9 subtracted here cancels the 9 added below.
                // Example: area 160, lineHeight 14 and visibleCount 10 give margin 10, so rows
                // start 10 pixels below bottomBarY.
                if ( 6 == this.screenType || this.screenType == 5 )
                {
                    if ( this.visibleCount < this.items.length )
                    {
                        int margin = ( super.baseHeight - super.bottomBarY - lineHeight * this.visibleCount ) / 2;

                        fillPanel( graphics, 0, super.bottomBarY, super.baseWidth, margin, 6495 );
                        graphics.setColor( 3930922 );
                        graphics.drawLine( 0, rowY + margin - 1, super.baseWidth, rowY + margin - 1 );
                        rowY += margin - 9;
                    }
                    else
                    {
                        // When every line fits, the -9 and +9 cancel, so the text starts right at
                        // bottomBarY.
                        rowY -= 9;
                    }
                }

                // paintUpArrow draws in the 9-pixel band above the rows; type 1 uses the centre
                // arrows instead.
                if ( this.screenType != 1 )
                {
                    this.paintUpArrow( graphics, rowY + 2 );
                }

                rowY += 9;
            }

            if ( this.screenType == 1 && !introPlaying )
            {
                Assets.drawSprites( graphics, screenWidth, screenHeight, Assets.spriteData[0], Assets.tileData, 44, 50, 2, 2 );
            }

            for ( int row = this.scrollOffset; row < this.scrollOffset + this.visibleCount; ++row )
            {
                int textTop = centerTextY( rowY, lineHeight, normalFont );
                int color = 16777215;

                if ( 5 == this.screenType )
                {
                    drawShadowText( this.items[row], 1, textTop, graphics, 20, color, 0 );
                }
                else if ( 6 == this.screenType )
                {
                    // Type 6 rows are drawn scrollPixels higher and clipped to the row block, so
                    // the lines slide smoothly. The bound check is needed because scrollOffset can
                    // run past the last page.
                    if ( row < this.items.length )
                    {
                        int margin = ( super.baseHeight - super.bottomBarY - lineHeight * this.visibleCount ) / 2;

                        graphics.setClip( 0, super.bottomBarY + margin, super.baseWidth, lineHeight * this.visibleCount );
                        drawShadowText( this.items[row], centerX, textTop - this.scrollPixels, graphics, 17, 16777215, 16777215 );
                        graphics.setClip( 0, 0, super.baseWidth, super.baseHeight + 5 );
                    }
                }
                else
                {
                    if ( row == this.selectedIndex )
                    {
                        if ( this.screenType != 0 && this.screenType != 2 )
                        {
                            if ( this.screenType != 4 && this.screenType != 3 && this.screenType != 9 )
                            {
                                highlightFlag = false;
                            }
                            else
                            {
                                highlightFlag = true;
                            }
                        }
                        else
                        {
                            highlightFlag = true;
                        }
                    }

                    if ( ( this.screenType == 4 || this.screenType == 3 || this.screenType == 7 ) && row == this.highlightIndex )
                    {
                        color = 16776192;
                    }

                    // On types 3 and 4 with rowColors set, each row gets a full-width background
                    // panel before its text.
                    if ( ( this.screenType == 3 || this.screenType == 4 ) && this.rowColors != null )
                    {
                        fillPanel( graphics, 0, rowY, super.baseWidth, lineHeight, 4878149 );
                    }

                    // Cells use the same right-aligned x and arrowRoom rule as paintColumnHeaders,
                    // so data stays under its headers.
                    if ( this.screenType == 4 )
                    {
                        int arrowRoom = this.columnHeaders.length - 1 == this.columnsVisible ? 0 : 7;
                        int columnX = super.baseWidth - this.columnWidth * this.columnsVisible - arrowRoom;

                        for ( int column = 0; column < this.columnsVisible; ++column )
                        {
                            int cellX = centerTextX( columnX, this.columnWidth, normalFont, this.gridRows[this.columnOffset + column][row] );

                            drawShadowText( this.gridRows[this.columnOffset + column][row], cellX, textTop, graphics, 20, color, color );
                            columnX += this.columnWidth;
                        }

                        if ( this.indexLabels != null )
                        {
                            drawShadowText( this.indexLabels[row], centerTextX( 0, this.indexWidth, normalFont, this.indexLabels[row] ), textTop, graphics, 20, color, color );
                        }

                        graphics.setColor( 3930922 );
                        graphics.drawLine( 0, rowY + lineHeight - 1, super.baseWidth, rowY + lineHeight - 1 );
                    }

                    // paintTableRow draws type 7 rows completely. continue skips the rest of the
                    // loop body, so rowY has to be advanced here.
                    if ( this.screenType == 7 )
                    {
                        this.paintTableRow( graphics, row, rowY );
                        rowY += lineHeight;
                        continue;
                    }

                    // Type 3 draws a top divider over the value column and the row's value from
                    // gridRows[1], aligned right 3 pixels from the edge.
                    if ( this.screenType == 3 )
                    {
                        graphics.setColor( 3930922 );
                        graphics.drawLine( super.baseWidth - 2 - this.columnWidth - 2, rowY, super.baseWidth - 2, rowY );

                        if ( this.gridRows[1] != null )
                        {
                            drawShadowText( this.gridRows[1][row], super.baseWidth - 3, textTop, graphics, 24, color, color );
                        }
                    }

                    graphics.setClip( 0, 0, super.baseWidth, super.baseHeight );

                    // On the main menu, only the selected row's pass draws the animated parts.
                    // During the intro that pass draws all six buttons, and the other rows draw
                    // only the title image until introPlaying is cleared.
                    if ( this.screenType == 1 && row == this.selectedIndex )
                    {
                        if ( introPlaying )
                        {
                            // A timer is scheduled only while RepaintTask.timerRunning is false. The
                            // task runs every 100 ms with no initial delay.
                            if ( !RepaintTask.timerRunning )
                            {
                                // The task repaints screenStack every 100 ms, which advances
                                // RepaintTask's tick counters.
                                introTimer = new Timer();
                                introTimer.schedule( new RepaintTask( screenStack ), 0L, 100L );
                            }

                            // Ticks 9 to 11 show frames 0 to 2 of the top sprite; after that frame
                            // 2 stays. Before tick 9 the sprite is not drawn.
                            if ( RepaintTask.introTicks >= 9 && RepaintTask.introTicks <= 11 )
                            {
                                Assets.drawSprites( graphics, screenWidth, screenHeight, Assets.spriteData[0], Assets.tileData, 44, 50, 2, RepaintTask.introTicks - 9 );
                            }
                            else if ( RepaintTask.introTicks > 11 )
                            {
                                Assets.drawSprites( graphics, screenWidth, screenHeight, Assets.spriteData[0], Assets.tileData, 44, 50, 2, 2 );
                            }

                            // menu buttons appear one after another as the intro advances
                            for ( int item = 0; item < 6; ++item )
                            {
                                // Button n animates while introTicks - n is between 12 and 17, and
                                // is then drawn at rest with its label. Each button therefore
                                // starts one tick after the one above it: button 0 comes to rest
                                // at tick 18 and button 5 at tick 23.
                                if ( RepaintTask.introTicks - item >= 12 && RepaintTask.introTicks - item <= 17 )
                                {
                                    Assets.drawSprites( graphics, screenWidth, screenHeight, Assets.spriteData[0], Assets.tileData, screenWidth >> 1, 96 + 27 * item, 0, ( RepaintTask.introTicks + item ) % 6 );
                                }
                                else if ( RepaintTask.introTicks - item > 17 )
                                {
                                    Assets.drawSprites( graphics, screenWidth, screenHeight, Assets.spriteData[0], Assets.tileData, screenWidth >> 1, 96 + 27 * item, 0, 5 );
                                    graphics.setColor( 0 );
                                    graphics.drawString( this.items[this.scrollOffset == 0 ? item : item + this.scrollOffset], screenWidth >> 1, 85 + 27 * item, 17 );
                                }
                            }
                        }
                        else if ( animating )
                        {
                            // While animating is set, only the selected button moves, using frame
                            // (animationTicks - 7) % 6 of sprite row 1.
                            Assets.drawSprites( graphics, screenWidth, screenHeight, Assets.spriteData[0], Assets.tileData, screenWidth >> 1, 96 + 27 * ( this.scrollOffset == 0 ? row : row - this.scrollOffset ), 1, ( RepaintTask.animationTicks - 7 ) % 6 );
                        }
                        else
                        {
                            // Buttons sit 27 pixels apart from y 96, by their position in the
                            // visible block; their labels sit 11 pixels higher, at y 85.
                            Assets.drawSprites( graphics, screenWidth, screenHeight, Assets.spriteData[0], Assets.tileData, screenWidth >> 1, 96 + 27 * ( this.scrollOffset == 0 ? row : row - this.scrollOffset ), 1, 5 );

                            // Row 1 is dimmed until both counters flags are set. onMenuCommand
                            // accepts main menu item 1 only under the same condition.
                            if ( Golf.counters[0] != 0 && Golf.counters[1] != 0 || row != 1 )
                            {
                                graphics.setColor( 16777215 );
                            }
                            else
                            {
                                graphics.setColor( 10066329 );
                            }

                            graphics.drawString( this.items[row], screenWidth >> 1, 85 + 27 * ( this.scrollOffset == 0 ? row : row - this.scrollOffset ), 17 );
                        }

                        // The title image is redrawn after each button so buttons never cover it.
                        graphics.setClip( 0, 0, screenWidth, screenHeight );
                        graphics.drawImage( titleImage, screenWidth / 2, 0, 17 );
                    }
                    else if ( this.screenType == 1 )
                    {
                        // Unselected buttons use the resting frame of sprite row 0 with a black
                        // label. During the intro they are left to the selected row's pass.
                        if ( !introPlaying )
                        {
                            Assets.drawSprites( graphics, screenWidth, screenHeight, Assets.spriteData[0], Assets.tileData, screenWidth >> 1, 96 + 27 * ( this.scrollOffset == 0 ? row : row - this.scrollOffset ), 0, 5 );
                            graphics.setColor( 0 );
                            graphics.drawString( this.items[row], screenWidth >> 1, 85 + 27 * ( this.scrollOffset == 0 ? row : row - this.scrollOffset ), 17 );
                        }

                        graphics.setClip( 0, 0, screenWidth, screenHeight );
                        graphics.drawImage( titleImage, screenWidth / 2, 0, 17 );
                    }
                    else if ( this.screenType != 0 && this.screenType != 2 )
                    {
                        // Types other than 0, 1 and 2 draw the item at textX in the row color,
                        // which is the highlight color on highlightIndex.
                        drawShadowText( this.items[row], itemX, textTop, graphics, 20, color, color );
                    }
                    else if ( row == this.selectedIndex )
                    {
                        // On the one-player menu, row 3 is dimmed until both counters flags are
                        // set. onMenuCommand opens the course list from that row only then.
                        if ( Golf.counters[0] != 0 && Golf.counters[1] != 0 || row != 3 || this != screens[15] )
                        {
                            // Types 0 and 2 draw items shifted left by the width of a fixed
                            // one-character string plus 2 pixels. The selected row uses its own
                            // pair of colors.
                            drawShadowText( this.items[row], itemX - normalFont.stringWidth( "\u4e00" ) - 2, textTop, graphics, 20, 16711680, 0 );
                        }
                        else
                        {
                            drawShadowText( this.items[row], itemX - normalFont.stringWidth( "\u4e00" ) - 2, textTop, graphics, 20, 10066329, 10066329 );
                        }
                    }
                    else
                    {
                        graphics.setColor( 16777215 );
                        drawShadowText( this.items[row], itemX - normalFont.stringWidth( "\u4e00" ) - 2, textTop, graphics, 20, color, color );
                    }

                    graphics.setClip( 0, 0, super.baseWidth, super.baseHeight + 5 );
                }

                rowY += lineHeight;
            }

            int nextRow;

            // the partially scrolled-in line below the visible block
            if ( 6 == this.screenType && this.scrollPixels != 0 && ( nextRow = this.scrollOffset + this.visibleCount ) < this.items.length )
            {
                // Uses the same margin as the row loop, so the partial line is clipped to exactly
                // the same block.
                int margin = ( super.baseHeight - super.bottomBarY - lineHeight * this.visibleCount ) / 2;

                graphics.setClip( 0, super.bottomBarY + margin, super.baseWidth, lineHeight * this.visibleCount );
                int textTop = centerTextY( rowY, lineHeight, normalFont );
                drawShadowText( this.items[nextRow], centerX, textTop - this.scrollPixels, graphics, 17, 16777215, 16777215 );
                graphics.setClip( 0, 0, super.baseWidth, super.baseHeight + 5 );
            }

            if ( this.screenType == 3 )
            {
                // A closing divider under the last type 3 row.
                graphics.setColor( 3930922 );
                graphics.drawLine( super.baseWidth - 2 - this.columnWidth - 2, rowY, super.baseWidth - 2, rowY );
            }

            if ( ( 6 == this.screenType || this.screenType == 5 ) && this.visibleCount < this.items.length )
            {
                // Covers the area below the centred text block, matching the margin panel drawn
                // above it.
                fillPanel( graphics, 0, rowY, super.baseWidth, super.baseHeight - rowY, 6495 );
                graphics.setColor( 3930922 );
                graphics.drawLine( 0, rowY, super.baseWidth, rowY );
            }

            if ( this.screenType == 1 )
            {
                if ( !introPlaying )
                {
                    this.paintCenterDownArrow( graphics, 242 );
                    this.paintCenterUpArrow( graphics, 75 );
                }
            }
            else
            {
                this.paintDownArrow( graphics, rowY );
            }

            // Drawn after the rows so the dividers lie over cell backgrounds.
            this.paintGridLines( graphics );

            // While the dialog is visible, paint asks the canvas to repaint on every frame. The
            // dialog's keys are polled here from the static lastKey rather than in onAction, which
            // returns early while dialogVisible is set.
            if ( DialogManager.dialogVisible )
            {
                ( (Canvas)screenStack ).repaint();
                this.paintDialog( graphics );

                if ( dialogShown )
                {
                    DialogManager.drawDialogBox( graphics );
                }

                // On the first frame after the dialog opens or closes, a pending key is discarded
                // so it is not applied twice.
                if ( firstFrame )
                {
                    if ( lastKey != 0 )
                    {
                        lastKey = 0;
                    }

                    firstFrame = false;
                }

                if ( !DialogManager.closing )
                {
                    // left soft key or fire opens the dialog, right soft key closes it
                    if ( lastKey == -6 || lastKey == -5 )
                    {
                        dialogShown = true;
                        DialogManager.reset();
                        lastKey = 0;
                        firstFrame = true;
                    }

                    if ( lastKey == -7 )
                    {
                        // Closing puts scrollY 20 short of scrollLimit, clears every dialog flag
                        // and returns to the main menu, screens[17].
                        DialogManager.scrollY = DialogManager.scrollLimit - 20;
                        lastKey = 0;
                        firstFrame = true;
                        DialogManager.confirmPending = false;
                        DialogManager.resultPending = false;
                        dialogShown = false;
                        DialogManager.dialogVisible = false;
                        showScreen( screens[17] );
                    }
                }

                // Once a result is pending, the dialog first plays its animation, except after a
                // yes on kind 1, which skips straight to handling the answer.
                if ( DialogManager.resultPending )
                {
                    if ( DialogManager.isAnimating() && ( DialogManager.dialogKind != 1 || !DialogManager.answerYes ) )
                    {
                        DialogManager.drawDialog( graphics );
                        dialogShown = false;
                    }
                    else
                    {
                        switch ( DialogManager.dialogKind )
                        {
                            case 1:
                                // A confirmed answer sets counters[0] and a declined one sets
                                // counters[1]. Each is saved through SaveStore.saveGame immediately.
                                if ( DialogManager.answerYes )
                                {
                                    Golf.counters[0] = 1;
                                    SaveStore.saveGame();
                                }
                                else
                                {
                                    Golf.counters[1] = 1;
                                    SaveStore.saveGame();
                                }

                                System.out.println( new StringBuffer( String.valueOf( DialogManager.answerYes ) ).append( Golf.counters[0] ).append( Golf.counters[1] ).toString() );
                                break;
                            default:
                                break;
                        }

                        // A yes on kind 1 reopens the same dialog with the answer cleared. Any
                        // other outcome closes the dialog and clears every pending flag.
                        if ( DialogManager.dialogKind == 1 && DialogManager.answerYes )
                        {
                            DialogManager.dialogKind = 1;
                            DialogManager.dialogVisible = true;
                            DialogManager.answerIndex = 0;
                            DialogManager.answerYes = false;
                            dialogShown = true;
                            DialogManager.reset();
                            lastKey = 0;
                            firstFrame = true;
                        }
                        else
                        {
                            dialogShown = false;
                            DialogManager.dialogVisible = false;
                            lastKey = 0;
                            firstFrame = true;
                            DialogManager.confirmPending = false;
                            DialogManager.resultPending = false;
                            DialogManager.closing = false;
                            DialogManager.drawDialog( graphics );
                        }
                    }
                }

                // When the confirm animation ends, the dialog state is cleared as on the right
                // soft key path, and kind 1 goes back to the main menu.
                if ( DialogManager.confirmPending )
                {
                    if ( DialogManager.isAnimating() )
                    {
                        DialogManager.drawConfirm( graphics );
                        dialogShown = false;
                    }
                    else
                    {
                        DialogManager.scrollY = DialogManager.scrollLimit - 20;
                        lastKey = 0;
                        firstFrame = true;
                        DialogManager.confirmPending = false;
                        DialogManager.resultPending = false;
                        dialogShown = false;
                        DialogManager.dialogVisible = false;
                        DialogManager.closing = false;
                        DialogManager.drawConfirm( graphics );

                        switch ( DialogManager.dialogKind )
                        {
                            case 1:
                                showScreen( screens[17] );
                                break;
                            default:
                                break;
                        }
                    }
                }
            }

            // super.paint runs on every path, after this class has finished drawing.
            super.paint( graphics );
            return;
        }
    }

    public final void paintDialog( Graphics graphics )
    {
        DialogManager.drawOverlayDialog( graphics );
    }

    /**
     * Draws the column dividers for types 4 and 7 and fills the area below the table with
     * scanlines. Type 3 gets the two lines that bound its value column.
     */
    public final void paintGridLines( Graphics graphics )
    {
        if ( this.screenType == 4 )
        {
            graphics.setColor( 3930922 );
            int arrowRoom = this.columnHeaders.length - 1 == this.columnsVisible ? 0 : 7;
            int lineX = super.baseWidth - this.columnWidth * this.columnsVisible - arrowRoom;
            // The dividers run from the header top to the bottom of the last row: the header's
            // lineHeight + 3 plus visibleCount rows, minus 1.
            int bottom = super.bottomBarY + lineHeight + 3 + this.visibleCount * lineHeight - 1;

            // columnsVisible + 1 lines bound the visible columns on both sides.
            for ( int column = 0; column <= this.columnsVisible; ++column )
            {
                graphics.drawLine( lineX, super.bottomBarY, lineX, bottom );
                lineX += this.columnWidth;
            }

            if ( this.indexWidth > 0 )
            {
                graphics.drawLine( this.indexWidth + 1, super.bottomBarY, this.indexWidth + 1, bottom );
            }

            ++bottom;

            // When rows are hidden, the scanlines start 10 pixels lower so the down arrow, drawn 3
            // pixels below the rows, stays clear.
            if ( this.hasMoreRight )
            {
                bottom += 10;
            }

            graphics.setClip( 0, bottom, super.baseWidth, super.baseHeight - bottom );
            drawScanlines( graphics, 2 );
            graphics.setClip( 0, 0, super.baseWidth, super.baseHeight + 5 );
            return;
        }

        if ( this.screenType == 7 )
        {
            graphics.setColor( 3930922 );
            int lineX = this.firstColumnX;
            // Type 7 dividers start at firstColumnX. The last one lands on baseWidth -
            // rightColumnWidth, because the constructor derived firstColumnX from exactly that
            // edge.
            int bottom = super.bottomBarY + lineHeight * 3 + 3 + this.visibleCount * lineHeight - 1;

            graphics.drawLine( lineX, super.bottomBarY, lineX, bottom );

            for ( int column = 0; column < this.columnsVisible; ++column )
            {
                lineX += this.cellWidth;
                graphics.drawLine( lineX, super.bottomBarY, lineX, bottom );
            }

            ++bottom;

            if ( this.hasMoreRight )
            {
                bottom += 10;
            }

            graphics.setClip( 0, bottom, super.baseWidth, super.baseHeight - bottom );
            drawScanlines( graphics, 2 );
            graphics.setClip( 0, 0, super.baseWidth, super.baseHeight + 5 );
            return;
        }

        if ( this.screenType == 3 )
        {
            graphics.setColor( 3930922 );
            graphics.drawLine( super.baseWidth - 2 - this.columnWidth - 2, super.bottomBarY, super.baseWidth - 2 - this.columnWidth - 2, super.baseHeight );
            graphics.drawLine( super.baseWidth - 2, super.bottomBarY, super.baseWidth - 2, super.baseHeight );
        }
    }

    /**
     * One step of the type 6 scroll, run while repainting. It first waits out scrollDelay, then
     * moves scrollPixels by scrollSpeed.
     */
    public final void loopStep()
    {
        if ( super.repainting && this.screenType == 6 )
        {
            if ( this.scrollDelay > 0 )
            {
                --this.scrollDelay;
            }
            else
            {
                this.scrollPixels += this.scrollSpeed;

                // A whole line moves scrollOffset by one and keeps the remainder. Example:
                // lineHeight 14 and speed 4 reach 16 after 4 steps, so scrollOffset rises and
                // scrollPixels becomes 2; at speed 1 a line takes 14 steps.
                if ( this.scrollPixels >= lineHeight )
                {
                    // Once scrollOffset reaches items.length every line has scrolled away, and the
                    // next whole line returns to previousScreen if this screen is shown.
                    if ( this.scrollOffset < this.items.length )
                    {
                        ++this.scrollOffset;
                    }
                    else if ( this.isShown() )
                    {
                        showScreen( super.previousScreen );
                    }

                    this.scrollPixels -= lineHeight;
                }
                else if ( this.scrollPixels < 0 )
                {
                    // Backward scrolling steps back one line at a time and stops at the top with
                    // scrollPixels 0.
                    if ( this.scrollOffset > 0 )
                    {
                        --this.scrollOffset;
                    }

                    this.scrollPixels = 0;
                }

                this.refresh();
            }

            // Falls back to 10 when shotDelayMs is not positive.
            sleep( PlayScreen.shotDelayMs > 0 ? PlayScreen.shotDelayMs : 10 );
        }
    }

    /**
     * Each time type 6 is shown, it restarts slow scrolling after a 10-step pause. Music track 6
     * is restarted when it is the current track.
     */
    public final void showNotify()
    {
        if ( this.screenType == 6 )
        {
            this.scrollSpeed = 1;
            this.scrollDelay = 10;
            this.startLoop();
        }

        if ( Golf.musicTrack == 6 )
        {
            Golf.playMusic( 6 );
        }
    }

    public final void keyReleased( int keyCode )
    {
        int gameAction;

        // Releasing up or down on type 6 drops back to speed 1 and a 10-step pause.
        if ( this.screenType == 6 && ( ( gameAction = getGameAction( keyCode ) ) == DOWN || gameAction == UP ) )
        {
            this.scrollSpeed = 1;
            this.scrollDelay = 10;
        }
    }

    /**
     * Key handler for every type. Each type has its own branch, and most paths end in cancelLoop.
     */
    public final void onAction( int keyCode )
    {
        if ( DialogManager.dialogVisible )
        {
            return;
        }

        // Modes 3 and above are the confirmation states set before showDialog; keys are ignored
        // here while one is active.
        if ( super.mode >= 3 )
        {
            return;
        }

        int gameAction = getGameAction( keyCode );

        // While a message is visible, any key but FIRE only reaches cancelLoop.
        if ( super.textReady && FIRE != gameAction )
        {
            this.cancelLoop();
            return;
        }

        if ( this.screenType == 8 )
        {
            // Keeps the slider value between 1 and 10.
            if ( gameAction == LEFT && this.selectedIndex > 1 )
            {
                --this.selectedIndex;
            }

            if ( gameAction == RIGHT && this.selectedIndex < 10 )
            {
                ++this.selectedIndex;
            }

            this.cancelLoop();
            this.refresh();
            return;
        }

        if ( this.screenType == 9 )
        {
            // select ignores out-of-range values, so left and right stop at the two ends of the
            // choices.
            if ( gameAction == RIGHT )
            {
                this.select( this.selectedIndex + 1 );
            }

            if ( gameAction == LEFT )
            {
                this.select( this.selectedIndex - 1 );
            }

            this.cancelLoop();
            return;
        }

        if ( this.screenType == 0 || this.screenType == 1 || this.screenType == 2 )
        {
            // Keys 8 and 2 move like down and up. They return at once, so they never reach the
            // FIRE check below.
            if ( keyCode == KEY_NUM8 )
            {
                this.select( this.selectedIndex + 1 );
                return;
            }

            if ( keyCode == KEY_NUM2 )
            {
                this.select( this.selectedIndex - 1 );
                return;
            }

            if ( gameAction == DOWN )
            {
                this.select( this.selectedIndex + 1 );
            }

            if ( gameAction == UP )
            {
                this.select( this.selectedIndex - 1 );
            }
        }

        // FIRE, key -5 or KEY_NUM5 sends closeCommand on every type that gets this far, tables
        // included.
        if ( FIRE == gameAction || keyCode == -5 || keyCode == KEY_NUM5 )
        {
            System.out.println( "1------select OK KEY" );
            handleCommand( closeCommand, this );
        }

        // On types 5 and 3, down selects the row just below the block and up the row just above,
        // scrolling one line. Example: scrollOffset 2 and visibleCount 5: down selects row 7, and
        // select moves scrollOffset to 3.
        if ( this.screenType == 5 || this.screenType == 3 )
        {
            if ( gameAction == DOWN )
            {
                this.select( this.scrollOffset + this.visibleCount );
            }

            if ( gameAction == UP )
            {
                this.select( this.scrollOffset - 1 );
            }
        }

        if ( this.screenType == 6 )
        {
            // Up and down switch type 6 to fast scrolling, 4 pixels per step in either direction,
            // until keyReleased restores speed 1.
            if ( gameAction == DOWN )
            {
                this.scrollDelay = 0;
                this.scrollSpeed = 4;
                this.refresh();
            }

            if ( gameAction == UP )
            {
                this.scrollDelay = 0;
                this.scrollSpeed = -4;
                this.refresh();
            }

            // Returns without cancelLoop.
            return;
        }

        if ( this.screenType == 4 || this.screenType == 7 )
        {
            // Tables scroll columns with left and right, and rows with up and down in the same
            // one-line steps as types 3 and 5.
            if ( gameAction == LEFT )
            {
                this.scrollLeft();
            }

            if ( gameAction == RIGHT )
            {
                this.scrollRight();
            }

            if ( gameAction == DOWN )
            {
                this.select( this.scrollOffset + this.visibleCount );
            }

            if ( gameAction == UP )
            {
                this.select( this.scrollOffset - 1 );
            }
        }

        this.cancelLoop();
    }

    /**
     * Moves one column left and stops at column 1, so the label column never scrolls.
     */
    public final void scrollLeft()
    {
        if ( this.columnOffset > 1 )
        {
            --this.columnOffset;
            this.refresh();
        }
    }

    public final void scrollRight()
    {
        // The last allowed offset shows the last data column; type 7 keeps one more column back
        // because its last column is the fixed total. Example: type 4 with 6 columns and 3 visible
        // allows offsets up to 3, which shows columns 3 to 5.
        int reserved = this.screenType == 7 ? 1 : 0;

        if ( this.columnOffset < this.gridRows.length - this.columnsVisible - reserved )
        {
            ++this.columnOffset;
            this.refresh();
        }
    }

    /**
     * Closes the message and returns to normal input. Soft keys go back to return and close except
     * on type 7, mode returns to 0, and the screen repaints.
     */
    public final void dismissMessage()
    {
        super.textClosable = false;
        super.textReady = false;

        if ( this.screenType != 7 )
        {
            this.setSoftKeys( returnCommand, closeCommand );
        }

        this.resumeScreen();
        super.mode = 0;
        this.repaintIfActive();
    }

    /**
     * Moves the selection and shifts scrollOffset just enough to keep the selected row visible. An
     * out-of-range index changes nothing and returns false. Example: visibleCount 5 and
     * scrollOffset 0: select 7 sets scrollOffset to 3, then select 1 sets it to 1.
     */
    public final boolean select( int selectedIndex )
    {
        if ( selectedIndex >= 0 && selectedIndex < this.items.length )
        {
            this.selectedIndex = selectedIndex;

            if ( this.selectedIndex - this.scrollOffset > this.visibleCount - 1 )
            {
                this.scrollOffset = this.selectedIndex - ( this.visibleCount - 1 );
            }

            if ( this.selectedIndex < this.scrollOffset )
            {
                this.scrollOffset = this.selectedIndex;
            }

            this.repaintIfActive();
            return true;
        }

        return false;
    }

    /**
     * Returns the cached screen for a number, building it on first use. Later calls reset the
     * selection to row 0, except for screen 14 while inDialogFlow is set or while it is the
     * current screen. Some numbers then preselect current settings, and screens 15 and 16 also set
     * screens[13].
     */
    public static final MenuScreen getScreen( int which )
    {
        if ( screens[which] == null )
        {
            int type = 0;
            Image icon = null;
            int courseIndex = -1;
            // A new screen's header side comes from PlayScreen.holeIndex.
            int side = PlayScreen.holeIndex;

            // The four photos are loaded on the first call that finds slot 0 empty. An IOException
            // is printed and leaves the slots after the failing one unloaded.
            if ( girlPhotos[0] == null )
            {
                try
                {
                    girlPhotos[0] = Image.createImage( "/girl1.png" );
                    girlPhotos[1] = Image.createImage( "/girl3.png" );
                    girlPhotos[2] = Image.createImage( "/girl2.png" );
                    girlPhotos[3] = Image.createImage( "/girl4.png" );
                }
                catch ( IOException e )
                {
                    e.printStackTrace();
                }
            }

            // Screen types by number: 19 is the picker, 17 the main menu, 14 a plain list with
            // menuImage, 15 and 16 type 2 lists with a course header, and the rest type 0.
            if ( which == 19 )
            {
                type = 9;
                icon = null;
            }
            else if ( which == 17 )
            {
                type = 1;
            }
            else if ( which == 18 )
            {
                type = 0;
                icon = null;
            }
            else if ( which == 14 )
            {
                icon = GolfCanvas.menuImage;
            }
            else if ( which > 13 )
            {
                type = 2;
                courseIndex = CourseManager.courseIndex;
            }

            String title = null;

            if ( textIds[which] >= 0 )
            {
                title = Golf.texts[textIds[which]];
            }

            String[] labels = (String[])null;

            // the one-player menu takes its item set from the main menu choice
            if ( which == 4 )
            {
                // Screen 4 lists the course names directly.
                labels = CourseManager.courseNames;
            }
            else if ( itemIndexTable[which == 15 ? ( screens[17].selectedIndex + 1 == 1 ? 15 : 20 ) : which] != null )
            {
                int count = itemIndexTable[which == 15 ? ( screens[17].selectedIndex + 1 == 1 ? 15 : 20 ) : which].length;

                // Screens 17, 10 and 11 show one label fewer: 17 skips table position 6, and 10
                // and 11 skip position 1. Example: table 11 holds six ids, so screen 11 shows five
                // labels, without the second.
                if ( which == 17 )
                {
                    --count;
                }

                if ( which == 11 || which == 10 )
                {
                    --count;
                }

                labels = new String[count];
                int filled = 0;

                // index walks the table positions while filled counts the labels written, so the
                // skipped position leaves no gap.
                for ( int index = 0; filled < labels.length; ++index )
                {
                    if ( ( index != 1 || which != 11 && which != 10 ) && ( index != 6 || which != 17 ) )
                    {
                        labels[filled++] = Golf.texts[itemIndexTable[which == 15 ? ( screens[17].selectedIndex + 1 == 1 ? 15 : 20 ) : which][index]];
                    }
                }
            }

            screens[which] = new MenuScreen( type, title, labels, icon, courseIndex, side );
        }
        else if ( which != 14 || !inDialogFlow && screens[which] != screenStack.current )
        {
            screens[which].select( 0 );
        }

        // Screens 6 and 5 preselect 0 when their setting is on and 1 when it is off; onMenuCommand
        // reads the choice back with the same meaning.
        if ( which == 6 )
        {
            screens[6].select( Golf.vibrateEnabled ? 0 : 1 );
        }

        if ( which == 5 )
        {
            screens[5].select( Golf.soundEnabled ? 0 : 1 );
        }

        // Screen 4 preselects the current course, 19 the stored pairs value and 9 the current hole
        // side.
        if ( which == 4 )
        {
            screens[4].select( CourseManager.courseIndex );
        }

        if ( which == 19 )
        {
            screens[19].select( Golf.pairs[0] );
        }

        if ( which == 9 )
        {
            screens[9].select( PlayScreen.holeIndex );
        }

        // Screen 15 ties screens[13] to in-game menu 7, and 16 ties it to 8. onMenuCommand
        // compares screens[13] with screens[7] to choose the round mode.
        if ( which == 15 )
        {
            screens[13] = getScreen( 7 );
        }

        if ( which == 16 )
        {
            screens[13] = getScreen( 8 );
        }

        return screens[which];
    }

    /**
     * Shows the help text as a type 5 screen. Any exception is swallowed and the current screen
     * stays.
     */
    public static final void showHelp()
    {
        try
        {
            showScreen( new MenuScreen( 5, Golf.texts[87], helpText ) );
            return;
        }
        catch ( Exception e )
        {
            return;
        }
    }

    public static final void showRules()
    {
        try
        {
            showScreen( new MenuScreen( 5, Golf.texts[227], rulesText ) );
            return;
        }
        catch ( Exception e )
        {
            return;
        }
    }

    /**
     * Handles a command from any MenuScreen. An open message is dismissed first, returnCommand and
     * the slider are handled for any screen, and the rest branches on which cached screen sent the
     * command. Branches may set action for the shared steps at the end.
     */
    public static final void onMenuCommand( Command command, Displayable displayable )
    {
        System.out.println( "menu oncommand--------command" );

        if ( displayable == null )
        {
            return;
        }

        MenuScreen screen = (MenuScreen)displayable;

        // A closable message takes the command, whatever it is.
        if ( screen.textClosable && screen.textReady )
        {
            screen.dismissMessage();
            return;
        }

        if ( command == returnCommand )
        {
            showScreen( screen.previousScreen );
            return;
        }

        // The slider submits its value, 1 to 10, as a short rating through GLMIDlet.submitRating.
        if ( screen.screenType == 8 )
        {
            // setLogoVisible(false) is called only when setLogoVisible(true) returned true, on both
            // the error path and the normal path.
            boolean wasBusy = setLogoVisible( true );
            boolean submitted;

            try
            {
                screen.pauseScreen();
                submitted = ( (GLMIDlet)Golf.instance ).submitRating( ( short )screen.selectedIndex, true );
            }
            catch ( Exception e )
            {
                showScreen( new MenuScreen( 5, Golf.texts[92], e.getMessage() ) );
                screen.resumeScreen();

                if ( wasBusy )
                {
                    setLogoVisible( false );
                }

                return;
            }

            if ( wasBusy )
            {
                setLogoVisible( false );
            }

            // On success the previous screen shows texts[96] and is shown again; otherwise this
            // screen shows texts[21] in another color.
            if ( submitted )
            {
                ( (MenuScreen)screen.previousScreen ).setText( Golf.texts[96], true, 894726, true, false, false, false );
                showScreen( screen.previousScreen );
                return;
            }

            screen.setText( Golf.texts[21], true, 11337728, true, false, false, false );
            return;
        }

        int action = 0;

        // Help menu: 0 shows the help text, 1 the game screen with only a return key, 2 the rules,
        // 3 screen 0.
        if ( screen == screens[14] )
        {
            if ( screen.selectedIndex == 0 )
            {
                showHelp();
            }

            if ( screen.selectedIndex == 1 )
            {
                gameScreen.setSoftKeys( returnCommand, (Command)null );
                gameScreen.open();
                showScreen( gameScreen );
            }

            if ( screen.selectedIndex == 2 )
            {
                showRules();
            }

            if ( screen.selectedIndex == 3 )
            {
                showScreen( getScreen( 0 ) );
            }
        }
        else if ( screen == screens[1] )
        {
            // Opens the course list in mode 1 titled texts[107].
            MenuScreen courseList = getScreen( 4 );

            courseList.layoutTitle( Golf.texts[107], (Image)null, -1, 0 );
            courseList.mode = 1;
            showScreen( courseList );
        }
        else if ( screen == screens[0] )
        {
            // Screen 0's items are texts 68 to 75. Item n opens title texts[68 + n] with body
            // texts[76 + n]; for example item 2 pairs texts 70 and 78.
            showScreen( new MenuScreen( 5, Golf.texts[68 + screen.selectedIndex], Golf.texts[76 + screen.selectedIndex] ) );
        }
        else if ( screen == screens[9] )
        {
            // What the side list does depends on which screen opened it.
            MenuScreen previous = (MenuScreen)screen.previousScreen;

            // From the one-player menu it stores the side in that menu's header and in
            // PlayScreen.holeIndex, then goes back.
            if ( previous == screens[15] )
            {
                previous.sideIndex = screen.selectedIndex;
                previous.select( 0 );
                PlayScreen.holeIndex = screen.selectedIndex;
                showScreen( screen.previousScreen );
            }

            // From main menu item 3 it shows the statistics for that side, titled texts[64]
            // followed by the side label.
            if ( previous == screens[17] && previous.selectedIndex == 3 )
            {
                showScreen( PlayScreen.createStatsScreen( PlayScreen.holeStats[screen.selectedIndex], new StringBuffer( String.valueOf( Golf.texts[64] ) ).append( Golf.texts[sideTextIds[screen.selectedIndex]] ).toString() ) );
            }

            // From the course list, screens[1].selectedIndex 0 builds a local board, and any other
            // value downloads one while the busy logo shows. A failed download shows the exception
            // message, or texts[21] when it has none.
            if ( previous == screens[4] )
            {
                int course = previous.selectedIndex;

                if ( screens[1].selectedIndex == 0 )
                {
                    showScreen( ScoreBoard.createBoard( course, screen.selectedIndex, null ) );
                }
                else
                {
                    boolean wasBusy = setLogoVisible( true );
                    MenuScreen board = null;
                    String error = Golf.texts[21];

                    try
                    {
                        board = ScoreBoard.downloadBoard( course, screen.selectedIndex );
                    }
                    catch ( Exception e )
                    {
                        if ( e.getMessage() != null )
                        {
                            error = e.getMessage();
                        }
                    }

                    if ( wasBusy )
                    {
                        setLogoVisible( false );
                    }

                    if ( board != null )
                    {
                        showScreen( board );
                    }
                    else
                    {
                        screen.setText( error, true, 11337728, true, false, false, false );
                    }
                }
            }
        }
        else if ( screen == screens[15] )
        {
            System.out.println( "     ONE PLAYER MENU" );

            // Item 0 starts a round, but only while the logo is not visible.
            if ( screen.selectedIndex == 0 )
            {
                if ( !logoVisible )
                {
                    // During the first plays (stageCount below 3) with loadCount below 1, the
                    // info screen is shown instead and no game starts.
                    if ( Golf.stageCount < 3 && PlayScreen.loadCount < 1 )
                    {
                        gameScreen.open();
                        gameScreen.setSoftKeys( (Command)null, backCommand );
                        showScreen( gameScreen );
                        return;
                    }

                    int mode = 1;

                    // When screens[13] is in-game menu 7, the mode is the main menu item plus 1,
                    // so main menu item 1 gives mode 2; otherwise the mode is 1.
                    if ( screens[13] != null && screens[13] == screens[7] )
                    {
                        mode = screens[17].selectedIndex + 1;
                    }

                    // Before the round starts, the one-player menu is dropped so getScreen
                    // rebuilds it later, assets are unloaded, the repaint task is cancelled, and
                    // music stops and is muted.
                    screens[15] = null;
                    Assets.unload();
                    RepaintTask.cancelTask();
                    Golf.stopMusic( 7 );
                    Golf.musicMuted = true;
                    playScreen.resumeRound( mode );
                }

                return;
            }

            if ( screen.selectedIndex == 1 )
            {
                // Item 1 loads a saved game through the shared action 1 step at the end.
                action = 1;
            }

            if ( screen.selectedIndex == 2 )
            {
                MenuScreen sideList = getScreen( 9 );

                sideList.layoutTitle( Golf.texts[125], (Image)null, -1, 0 );
                showScreen( sideList );
            }

            // Item 3 opens the course list only when counters[0] and counters[1] are both 1, the
            // same condition under which paint stops dimming row 3.
            if ( screen.selectedIndex == 3 && Golf.counters[0] == 1 && Golf.counters[1] == 1 )
            {
                MenuScreen courseList = getScreen( 4 );

                courseList.layoutTitle( Golf.texts[108], (Image)null, -1, 0 );
                showScreen( courseList );
            }

            if ( screen.selectedIndex == 4 )
            {
                MenuScreen optionList = getScreen( 19 );

                optionList.layoutTitle( Golf.texts[224], (Image)null, -1, 0 );
                showScreen( optionList );
            }
        }
        else if ( screen == screens[19] )
        {
            // The picker choice is stored in pairs[0] and saved at once.
            Golf.pairs[0] = screen.selectedIndex;
            SaveStore.saveGame();
            showScreen( screen.previousScreen );
        }
        else if ( screen == screens[4] )
        {
            // A course list opened from main menu item 2 or from screens[1] leads on to the side
            // list for boards. Otherwise it was opened from a course header and changes the
            // course.
            if ( screen.previousScreen == screens[17] && ( (MenuScreen)screen.previousScreen ).selectedIndex == 2 || screen.previousScreen == screens[1] )
            {
                MenuScreen sideList = getScreen( 9 );

                sideList.layoutTitle( Golf.texts[126], (Image)null, -1, 0 );
                showScreen( sideList );
            }
            else if ( screen.selectedIndex != CourseManager.courseIndex )
            {
                // A new course reloads pars and rebuilds the previous screen's header.
                // visibleCount is then recomputed with the list constructor's formula, because the
                // header height can change.
                CourseManager.courseIndex = screen.selectedIndex;
                CourseManager.loadHolePars();
                MenuScreen previous = (MenuScreen)screen.previousScreen;

                previous.layoutTitle( (String)null, (Image)null, CourseManager.courseIndex, PlayScreen.holeIndex );
                previous.visibleCount = ( previous.baseHeight - previous.bottomBarY - 18 ) / lineHeight;

                if ( previous.visibleCount > previous.items.length )
                {
                    previous.visibleCount = previous.items.length;
                }

                previous.select( 0 );
                previous.setText( Golf.texts[109], true, 894726, true, false, false, false );
                showScreen( screen.previousScreen );
            }
            else
            {
                // Picking the current course again only shows the message here.
                screen.setText( Golf.texts[109], true, 894726, true, false, false, false );
            }
        }
        else if ( screen == screens[17] )
        {
            System.out.println( "------MAIN MENU------" );

            // okCommand on the main menu shuts down.
            if ( command == okCommand )
            {
                shutdown();
            }
            else
            {
                if ( screen.selectedIndex == 0 )
                {
                    // While counters[2] is set and the first two flags are not both 1, main menu
                    // item 0 opens the type 1 dialog instead of starting a game. The dialog itself
                    // is painted and answered inside paint.
                    if ( Golf.counters[2] != 0 && ( Golf.counters[0] != 1 || Golf.counters[1] != 1 ) )
                    {
                        if ( Golf.counters[0] == 0 || Golf.counters[1] == 0 )
                        {
                            DialogManager.dialogKind = 1;
                            lastKey = 0;
                            DialogManager.dialogVisible = true;
                            DialogManager.selectedButton = 0;
                            DialogManager.answerIndex = 0;
                        }
                    }
                    else
                    {
                        // Without the dialog, item 0 loads player 1's store and opens a one-player
                        // menu built afresh by getScreen.
                        Golf.saveStore = Golf.player1Store;
                        GolfCanvas.loadGameState();
                        screens[15] = null;

                        if ( screens[15] != null )
                        {
                            screens[15].layoutTitle( (String)null, (Image)null, CourseManager.courseIndex, PlayScreen.holeIndex );
                        }

                        showScreen( getScreen( 15 ) );
                    }
                }

                // Item 1 loads player 2's store, but only when both counters are 1.
                if ( screen.selectedIndex == 1 && Golf.counters[0] == 1 && Golf.counters[1] == 1 )
                {
                    Golf.saveStore = Golf.player2Store;
                    GolfCanvas.loadGameState();
                    screens[15] = null;

                    if ( screens[15] != null )
                    {
                        screens[15].layoutTitle( (String)null, (Image)null, CourseManager.courseIndex, PlayScreen.holeIndex );
                    }

                    showScreen( getScreen( 15 ) );
                }

                if ( screen.selectedIndex == 2 )
                {
                    // getScreen(1) leaves screens[1] existing with selection 0, either new or
                    // reset. The side list reads that value later to choose between a local and a
                    // downloaded board.
                    getScreen( 1 );
                    MenuScreen courseList = getScreen( 4 );

                    courseList.layoutTitle( Golf.texts[107], (Image)null, -1, 0 );
                    courseList.mode = 1;
                    showScreen( courseList );
                }

                if ( screen.selectedIndex == 3 )
                {
                    MenuScreen sideList = getScreen( 9 );

                    sideList.layoutTitle( Golf.texts[126], (Image)null, -1, 0 );
                    showScreen( sideList );
                }

                if ( screen.selectedIndex == 4 )
                {
                    // Options screen 11 or 10, chosen by Golf.flagW.
                    showScreen( getScreen( Golf.flagW ? 11 : 10 ) );
                }

                if ( screen.selectedIndex == 5 )
                {
                    showScreen( getScreen( 14 ) );
                }

                if ( screen.selectedIndex == 6 )
                {
                    try
                    {
                        // Exceptions while building or showing screen 18 are ignored.
                        showScreen( getScreen( 18 ) );
                    }
                    catch ( Exception e )
                    {
                    }
                }

                if ( screen.selectedIndex == 8 )
                {
                    shutdown();
                }

                if ( screen.selectedIndex == 7 )
                {
                    // Item 7 asks the platform to open a fixed address; a
                    // ConnectionNotFoundException is ignored.
                    try
                    {
                        ( (MIDlet)Golf.instance ).platformRequest( "http://wap.golfgame.example" );
                    }
                    catch ( ConnectionNotFoundException e )
                    {
                    }
                }
            }
        }
        else if ( screen == screens[12] )
        {
            // Screen 12: item 0 opens the slider; item 1 sends a report and shows texts[218], or
            // on failure an error text screen titled with the item.
            if ( screen.selectedIndex == 0 )
            {
                showScreen( new MenuScreen( 8 ) );
            }

            if ( screen.selectedIndex == 1 )
            {
                try
                {
                    screen.pauseScreen();
                    ( (GLMIDlet)Golf.instance ).sendReport( false );
                    screen.setText( Golf.texts[218], true, 894726, true, false, false, false );
                }
                catch ( Exception e )
                {
                    showScreen( new MenuScreen( 5, screen.items[screen.selectedIndex], e.getMessage() ) );
                    screen.dismissMessage();
                }
            }
        }
        else if ( screen == screens[10] || screen == screens[11] )
        {
            System.out.println( "        OPTIONS MENU" );

            if ( command == closeCommand )
            {
                // Screens 10 and 11 drop table position 1, so every shown item after the first
                // maps to choice = index + 1. Shown item 1 is choice 2, the reset confirmation; 2
                // is choice 3, a type 6 scrolling text; 3 is choice 4, the version text built
                // around midletVersion.
                int choice = screen.selectedIndex;

                if ( choice == 0 )
                {
                    showScreen( getScreen( 5 ) );
                }
                else
                {
                    choice++;
                }

                if ( choice == 1 )
                {
                    showScreen( getScreen( 6 ) );
                }

                if ( choice == 2 )
                {
                    screen.mode = 3;
                    screen.showDialog( Golf.texts[61] );
                }

                if ( choice == 3 )
                {
                    showScreen( new MenuScreen( 6, Golf.texts[110], Golf.texts[130] ) );
                }

                if ( choice == 4 )
                {
                    showScreen( new MenuScreen( 5, Golf.texts[56], new StringBuffer( String.valueOf( Golf.texts[105] ) ).append( Golf.midletVersion ).append( Golf.texts[106] ).toString() ) );
                }
            }
            else if ( command == cancelCommand )
            {
                if ( screen.mode == 3 )
                {
                    // In state 3, cancelCommand clears the hole statistics of all three sides,
                    // gives every ball a fresh bestStats of 11 zeros, saves, and reports
                    // texts[66].
                    screen.pauseScreen();
                    screen.setText( Golf.texts[65], false, 894726, true, false, false, false );
                    screen.refresh();

                    for ( int side = 0; side < 3; ++side )
                    {
                        for ( int hole = 0; hole < PlayScreen.holeStats[side].length; ++hole )
                        {
                            PlayScreen.holeStats[side][hole] = 0;
                        }
                    }

                    if ( PlayScreen.balls != null )
                    {
                        for ( int ball = 0; ball < PlayScreen.balls.length; ++ball )
                        {
                            if ( PlayScreen.balls[ball] != null )
                            {
                                PlayScreen.balls[ball].bestStats = new int[11];
                            }
                        }
                    }

                    GolfCanvas.saveGameState();
                    screen.setSoftKeys( returnCommand, closeCommand );
                    screen.setText( Golf.texts[66], true, 894726, true, false, false, false );
                    screen.mode = 0;
                }
            }
            else if ( command == confirmCommand )
            {
                screen.dismissMessage();
            }
        }
        else if ( screen == screens[7] )
        {
            System.out.println( "        IN_GAME MENU" );

            if ( command == closeCommand )
            {
                // Commands are ignored while a confirmation state is active.
                if ( screen.mode != 0 )
                {
                    return;
                }

                // Items: 0 returns to play, 1 asks to save (state 4), 2 loads through action 1, 3
                // opens options, 4 asks to end the game through action 4.
                if ( screen.selectedIndex == 0 )
                {
                    showScreen( playScreen );
                }

                if ( screen.selectedIndex == 1 )
                {
                    screen.mode = 4;
                    screen.showDialog( Golf.texts[59] );
                }

                if ( screen.selectedIndex == 2 )
                {
                    action = 1;
                }

                if ( screen.selectedIndex == 3 )
                {
                    showScreen( getScreen( Golf.flagW ? 11 : 10 ) );
                }

                if ( screen.selectedIndex == 4 )
                {
                    action = 4;
                }
            }
            else if ( command == cancelCommand )
            {
                // State 3 moves to the second confirmation, state 4. State 4 saves the round.
                // State 5, set through item 4, ends the game through action 3.
                if ( screen.mode == 3 )
                {
                    screen.setText( Golf.texts[59], false, 11337728, true, false, false, false );
                    screen.mode = 4;
                    screen.refresh();
                }
                else if ( screen.mode == 4 )
                {
                    screen.pauseScreen();
                    screen.setText( Golf.texts[124], false, 894726, true, false, false, false );
                    screen.refresh();
                    playScreen.saveGame();
                    screen.select( 0 );
                    screen.setSoftKeys( returnCommand, closeCommand );
                    screen.resumeScreen();
                    screen.setText( Golf.texts[58], true, 894726, true, false, false, false );
                    screen.mode = 0;
                }
                else if ( screen.mode == 5 )
                {
                    action = 3;
                }
            }
            else if ( command == confirmCommand )
            {
                screen.dismissMessage();
            }
        }
        else if ( screen == screens[6] || screen == screens[5] )
        {
            System.out.println( "    VIBRATION  AND SOUND MENU" );

            // Index 0 means on for both settings. Turning sound on restarts track 6 unless music
            // is muted; turning it off calls stopMusic.
            if ( screen == screens[6] )
            {
                Golf.vibrateEnabled = screen.selectedIndex == 0;
            }
            else if ( screen == screens[5] )
            {
                Golf.soundEnabled = screen.selectedIndex == 0;

                if ( Golf.soundEnabled )
                {
                    if ( !Golf.musicMuted )
                    {
                        Golf.playMusic( 6 );
                    }
                }
                else
                {
                    Golf.stopMusic( 8 );
                }
            }

            // The setting is saved at once and the previous screen shown again.
            GolfCanvas.saveGameState();
            showScreen( screen.previousScreen );
        }
        else if ( screen == screens[18] )
        {
            System.out.println( "       about menu." );

            if ( command == closeCommand )
            {
                // About screen: item 0 shows texts[110] and texts[130] as static type 5 text,
                // while the options menu shows them as scrolling type 6; any other item shows the
                // version text.
                if ( screen.selectedIndex == 0 )
                {
                    showScreen( new MenuScreen( 5, Golf.texts[110], Golf.texts[130] ) );
                }
                else
                {
                    showScreen( new MenuScreen( 5, Golf.texts[56], new StringBuffer( String.valueOf( Golf.texts[105] ) ).append( Golf.midletVersion ).append( Golf.texts[106] ).toString() ) );
                }
            }
        }
        else
        {
            System.out.println( "unknown screen" );
            System.out.println( screen.screenType );

            // Unknown screens go back on any non-null command.
            if ( command != null )
            {
                showScreen( screen.previousScreen );
            }
        }

        if ( action == 1 )
        {
            // Action 1: if loading fails, texts[60] is shown. On success the one-player menu
            // header is rebuilt for the loaded course and side, when that menu exists.
            if ( !playScreen.loadGame() )
            {
                screen.setText( Golf.texts[60], true, 11337728, true, false, false, false );
                return;
            }

            if ( screens[15] != null )
            {
                screens[15].layoutTitle( (String)null, (Image)null, CourseManager.courseIndex, PlayScreen.holeIndex );
                return;
            }
        }
        else
        {
            // Action 3 ends the game: the hole is finished, saveStore is cleared, state is saved
            // and the main menu is shown.
            if ( action == 3 )
            {
                playScreen.finishHole();
                Golf.saveStore = null;
                GolfCanvas.saveGameState();
                showScreen( screens[17] );
                screen.dismissMessage();
                return;
            }

            // Action 4 enters state 5 with texts[63]; a later cancelCommand in that state triggers
            // action 3.
            if ( action == 4 )
            {
                screen.mode = 5;
                screen.showDialog( Golf.texts[63] );
            }
        }
    }

    static
    {
        // These widths come from normalFont, so it must already be set when this class
        // initializes.
        digitWidth = normalFont.stringWidth( "0" ) + 2;
        starWidth = normalFont.stringWidth( "*" ) + 2;
        iconWidth = digitWidth + 10;
        titleImage = null;
        screenImages = new Image[4];
        lineHeight = normalFont.getHeight() + 2 + 0;
        gridHintCount = 0;
        tableHintCount = 0;
        // introPlaying starts true so the first main menu frames play the intro. firstFrame starts
        // true so a key pending when the dialog first opens is dropped.
        introPlaying = true;
        loadingPlaying = true;
        animating = false;
        girlPhotos = new Image[4];
        highlightFlag = false;
        dialogShown = false;
        firstFrame = true;

        // Indexed by screen number. Screens 2, 3, 13, 15, 16 and 17 have no title id; screens 15
        // and 16 get their title from the course header.
        textIds = new int[] { 86, 90, -1, -1, 108, 99, 102, 121, 121, 125, 115, 115, 92, -1, 84, -1, -1, -1, 129, 224 };
        // 21 entries. Index 20 is reached only as the alternate table for screen 15, and index 9
        // reuses sideTextIds so side labels match the header's side line.
        itemIndexTable = new int[][] { { 68, 69, 70, 71, 72, 73, 74, 75 }, { 88, 89 }, null, null, null, { 100, 101 }, { 103, 104 }, { 122, 123, 118, 115, 116 }, { 122, 115, 116 }, sideTextIds, { 99, 102 }, { 99, 102, 127, 128, 129, 23 }, { 93, 94, 95 }, null, { 87, 85, 227, 86 }, { 117, 118, 119, 120, 224 }, null, { 111, 112, 113, 114, 115, 50, 92, 129, 225, 116 }, { 128, 129 }, { 1, 2 }, { 117, 118, 119, 120 } };

        // Twenty slots, matching textIds. itemIndexTable has one more row, used only as screen
        // 15's alternate table.
        screens = new MenuScreen[20];
        helpText = "\u5f53\u7f8e\u5973\u9047\u4e0a\u9ad8\u5c14\u592b\uff0c\u7ed3\u679c\u4f1a\u662f\u4ec0\u4e48\uff1f\u7f8e\u4e3d\u5996\u5a06\u7684\u8eab\u6bb5\u5728\u7403\u573a\u4e0a\u6325\u6d12\u7740\u98d2\u723d\u82f1\u59ff\uff0c\u7ed3\u5408\u65f6\u4e0b\u6d41\u884c\u7684\u9ad8\u5c14\u592b\uff0c\u7ed9\u4f60\u5e26\u6765\u4e0d\u4e00\u6837\u7684\u611f\u53d7\u3002\u8fd9\u662f\u4e2a\u975e\u5e38\u5bb9\u6613\u4e0a\u624b\u7684\u6e38\u620f\uff0c\u5374\u6709\u7740\u4e13\u4e1a\u7684\u89c4\u5219\u548c\u672f\u8bed\uff0c\u903c\u771f\u7684\u7403\u573a\u3002\u8fd9\u4e0d\u4ec5\u4ec5\u662f\u4e2a\u6e38\u620f\uff0c\u800c\u662f\u4e00\u9879\u4f53\u80b2\u7ade\u6280\uff01";
        rulesText = "\u91c7\u7528\u56fd\u9645\u6700\u6d41\u884c\u7684\u9ad8\u7403\u89c4\u5219\u3001\u4e13\u4e1a\u672f\u8bed\uff0c\u4e3a\u60a8\u6253\u9020\u6700\u903c\u771f\u7684\u4e13\u4e1a\u7403\u573a\uff0c\u5305\u62ec\uff1a\u5e73\u5730\u7403\u9053\uff0c\u6c99\u5730\u9677\u9631\uff0c\u6c34\u969c\u788d\u548c\u5761\u5ea6\u8349\u573a\u3002\u60a8\u53ef\u4ee5\u968f\u610f\u8c03\u6574\u60a8\u7684\u7403\u6746\u7c7b\u578b\u3001\u7784\u51c6\u4f4d\u7f6e\u3001\u56de\u65cb\u7403\uff0c\u4f53\u9a8c\u6253\u9ad8\u5c14\u592b\u7684\u4e50\u8da3\u3002\n\u7531\u6bd4\u6746\u8d5b\u6765\u51b3\u5b9a\u6700\u540e\u8d62\u5bb6.\u5982\u679c\u662f\u5e73\u5c40,\u7403\u6d1e\u5f97\u5206\u9ad8\u8005\u5f97\u80dc.\u5982\u679c\u7403\u6d1e\u5f97\u5206\u4e5f\u76f8\u540c,\u597d\u7403\u5206(GSP)\u9ad8\u8005\u5f97\u80dc.\u5982\u679c\u597d\u7403\u5206\u4e5f\u76f8\u540c,\u6700\u8fdc\u53d1\u7403\u9ad8\u8005\u5f97\u80dc.\n<\u5f97\u5206>\u9ad8\u5c14\u592b\u89c4\u5219.\u6bd4\u6746\u8d5b\u662f\u5728\u7403\u573a\u6240\u4f7f\u7528\u7684\u51fb\u7403\u6746\u6570.\u6bd4\u8d5b\u76ee\u6807\u662f\u7528\u6700\u5c11\u7684\u51fb\u7403\u6746\u6570\u5b8c\u6210\u6240\u6709\u768418\u4e2a\u6d1e.\u5982\u679c\u7403\u51fa\u8fb9\u754c\u6216\u8005\u8fdb\u6c34\u969c\u788d\u533a\u5c06\u4f1a\u7f5a\u4e00\u6746.\u4e00\u4e2a\u6d1e\u6700\u591a\u51fb10\u6746.\n<\u7403\u6d1e\u5f97\u5206>\n\u6807\u51c6\u6746: 50\u5206\n\u5c0f\u9e1f\u7403: 100\u5206\n\u8001\u9e70\u7403: 250\u5206\n\u53cc\u8001\u9e70: 1500\u5206\n\u4e09\u8001\u9e70: 2500\u5206\n\u4e00\u7403\u8fdb\u6d1e: 10000\u5206\n\u53d1\u7403: \u4f60\u7684\u53d1\u7403\u5fc5\u987b\u843d\u5728\u7403\u9053\u6216\u7403\u6d1e\u533a\u624d\u6709\u6548,\u6bcf10\u78011\u5206.\n\u63a8\u6746: \u63a8\u6746\u8ddd\u79bb,\u6bcf\u5c3a\u4e00\u5206.\n\u8fdb\u6d1e\u533a: \u5982\u679c\u4f60\u5728\u7403\u6d1e\u533a\u5916\u51fb\u7403,\u7403\u8fdb\u5165\u7403\u6d1e\u533a\u5e76\u53ef\u4ee5\u6709\u673a\u4f1a\u6253\u51fa\u5c0f\u9e1f\u7403\u6216\u66f4\u597d\u7684\u6210\u7ee9\u5c31\u53ef\u4ee5\u5f97\u523050\u5206.\n\u6c99\u5730\u7403: \u4ece\u6c99\u5730\u969c\u788d\u4e2d\u51fb\u7403\u5165\u6d1e\u5e76\u8fbe\u5230\u6807\u51c6\u6746\u6216\u8005\u66f4\u597d\u7684\u6210\u7ee9\u5c31\u53ef\u4ee5\u5f97\u523075\u5206.\n\u597d\u7403\u5206: \u6bcf100\u70b9\u597d\u7403\u5f97\u5206\u4e3a1\u5206\n<\u597d\u7403\u5f97\u5206>\n\u5f53\u4f60\u4ece80\u7801\u5916\u51fb\u7403\u5e76\u4f7f\u7403\u5230\u8fbe\u79bb\u65d7\u67466\u82f1\u5c3a\u5185\u53ef\u4ee5\u5f97\u5230\u597d\u7403\u5f97\u5206.\u51fb\u7403\u8ddd\u79bb\u8d8a\u8fdc\uff0c\u7403\u6eda\u5f97\u79bb\u6d1e\u53e3\u8d8a\u8fd1\u5c31\u53ef\u4ee5\u5f97\u5230\u8d8a\u591a\u7684\u5206\u6570.\n<\u6700\u8fdc\u53d1\u7403>\n\u6700\u8fdc\u53d1\u7403\u5728\u4e00\u4e2a\u6d1e\u7ed3\u675f\u540e\u8ba1\u5206.\u5c06\u7403\u6746\u62ac\u5230\u6700\u9ad8\u70b9\u6765\u6253\u6700\u8fdc\u53d1\u7403.\u98ce\u5411\u548c\u573a\u5730\u53ef\u4ee5\u589e\u52a0\u989d\u5916\u8ddd\u79bb.\n";
    }
}
