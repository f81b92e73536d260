/*
 * Runs the game's startup on one canvas and holds the static helpers that the rest of the program
 * uses to load and persist data. The constructor sets up texts, images and soft keys and enters
 * mode -3. run() then steps through the splash frames, and loadResources() raises loadProgress
 * stage by stage until the main menu can be shown in mode 5. The shared static field mode selects
 * what paint() draws. loadBytes finds a file by trying, in order, a bundled resource, a record
 * store with the same name, and a download. The archive, RLE and sprite-sheet parsers build on the
 * little-endian readers at the end of the class, and saveGameState and loadGameState share one
 * field order that both must keep.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;


/**
 * As a Runnable, run() chooses its work from mode: mode 6 checks the name and phone entry, and
 * most other modes play the splash sequence.
 */
public final class GolfCanvas extends GameScreen implements Runnable {
    
    // The course that courseData holds; none at start, as the "course" store Golf() reads does not say which.
    public static int courseIndex = -1;
    /**
     * Raw bytes of the course file last loaded by loadCourse. It is null before the first load,
     * and also after a load that found no data.
     */
    public static byte[] courseData;
    /**
     * Indexed by the course number given to loadCourse, so that number must be 0 to 3. Any other
     * value throws ArrayIndexOutOfBoundsException, which loadCourse does not catch.
     */
    public static final String[] courseFiles = { "crmsn.dat", "bckhrn.dat", "blstn.dat", "srt.dat" };
    
    /**
     * Set only at the end of loadResources, after every progress stage and the final abort check
     * have passed.
     */
    public static boolean resourcesLoaded = false;
    /**
     * Percentage from 0 to 100, written by reportProgress. The two progress-bar painters read it
     * to work out how much of the bar image to reveal.
     */
    public static int loadProgress = 0;
    /**
     * Written by setVisible, which showNotify and hideNotify call, and read under the instance
     * monitor by waitWhileHidden. This lets the loading thread pause while the canvas is off
     * screen.
     */
    public static boolean visible = true;
    
    /**
     * Loaded once in the constructor. A failed load leaves it null because the IOException is
     * swallowed.
     */
    public static Image bgImage;
    /**
     * Painted in mode -3. showSplash clears this field and the other two splash images once the
     * sequence ends.
     */
    public static Image splashImage1;
    public static Image splashImage2;
    /**
     * Background for modes 3 and 2. showSplash loads it, and loadResources drops it when loading
     * completes.
     */
    public static Image screenBgImage;
    public static Image splashImage3;
    /**
     * Bar image for the progress painters. Both painters return early while it is null, so nothing
     * is drawn before showSplash loads it.
     */
    public static Image progressImage;
    
    /**
     * Loaded from "/menu_9.png" in the constructor. It is null if that resource is missing.
     */
    public static Image menuImage;
    
    /**
     * Set when loadResources starts. reportProgress pads its early stages so that at least one
     * second passes from this moment.
     */
    public static long startTimeMillis = 0L;
    
    /**
     * Nine rows of two strings each, indexed as [row][0 or 1].
     */
    public static String[][] scoreRemarks = {{"\u771f\u662f\u592a\u795e\u5947\u4e86\uff0c\u529b\u5ea6\u89d2\u5ea6\u90fd\u592a\u5b8c\u7f8e\u4e86\u3002",
            "\u6211\u4ece\u6765\u6ca1\u6709\u4eb2\u773c\u89c1\u8fc7\u90a3\u4e48\u6f02\u4eae\u7684\u4e00\u6746\uff0c\u771f\u662f\u592a\u5e78\u798f\u4e86\u3002"},
            {"\u8fd9\u4e00\u6746\u63a8\u7684\u592a\u597d\u4e86\uff0c\u6349\u4e86\u4e2a\u8001\u9e70\u7403\u3002",
            "\u5f53\u7403\u5728\u6d1e\u53e3\u65f6\uff0c\u6211\u5dee\u70b9\u62c5\u5fc3\u5b83\u4f1a\u7a81\u7136\u505c\u4f4f\uff0c\u7ed3\u679c\u6ca1\u6709\u8ba9\u6211\u5931\u671b\u3002"},
            {"\u53cc\u8001\u9e70\u7403\uff0c\u6211\u597d\u8c61\u558a\u7684\u592a\u5927\u58f0\u4e86\u3002",
            "\u6211\u8fd8\u4ece\u6765\u6ca1\u6709\u770b\u89c1\u8fc7\u50cf\u60a8\u8fd9\u6837\u51fa\u8272\u7684\u7403\u624b\u3002"},
            {"\u4e0d\u53ef\u601d\u8bae\uff01\u8fd9\u662f\u5927\u5e08\u7ea7\u7684\u6325\u6746\u3002",
            "\u8bf7\u8ba9\u6211\u518d\u591a\u770b\u770b\u8fd9\u6837\u7684\u6bd4\u8d5b\uff0c\u6211\u6fc0\u52a8\u5f97\u8bf4\u4e0d\u51fa\u8bdd\u6765\u4e86\u3002"},
            {"\u6253\u7684\u4e0d\u9519\u54e6\uff0c\u4e5f\u8bb8\u4e0b\u6b21\u53ef\u4ee5\u6349\u4e2a\u8001\u9e70\u7403\u3002",
            "\u8fd9\u4e00\u6d1e\u4e0d\u7b80\u5355\u4f46\u662f\u4f60\u505a\u7684\u5f88\u51fa\u8272\u3002"},
            {"\u53d1\u6325\u7684\u4e00\u822c\uff0c\u8981\u597d\u597d\u6253\u54e6\u3002",
            "\u4e0b\u4e00\u6d1e\u4e00\u5b9a\u8981\u6349\u4e2a\u5c0f\u9e1f\u7403\u7ed9\u6211\u770b\u54e6\u3002"},
            {"\u6069\uff0c\u6211\u89c9\u5f97\u4f60\u8981\u6ce8\u610f\u4e00\u4e0b\u98ce\u5411\u3002",
            "\u4e5f\u8bb8\u662f\u6746\u5934\u6ca1\u6709\u9009\u597d\uff0c\u8bd5\u8bd5\u6362\u4e2a\u597d\u7403\u6746\u5427\u3002"},
            {"\u6ca1\u5173\u7cfb\uff0c\u8fd9\u4ec5\u4ec5\u662f\u5931\u8bef\u4e86\u3002",
            "\u5feb\u8bd5\u8bd5\u4e0b\u4e00\u6d1e\u5427\uff0c\u4f60\u7684\u51fa\u6746\u52a8\u4f5c\u5f88\u5230\u4f4d\u54e6\u3002"},
            {"\u8fd9\u5bf9\u4e8e\u521d\u5b66\u8005\u6765\u8bf4\u5df2\u7ecf\u5c3d\u529b\u4e86\u3002",
            "\u4e0b\u4e00\u6b21\u4e00\u5b9a\u8981\u6709\u6240\u8fdb\u6b65\u54e6\u3002"}};
    /**
     * The constructor installs this array as Golf.texts, so every Golf.texts[n] used in this class
     * indexes into it, including 18, 19, 65, 204, 217, 221 and 223. Inserting or removing an entry
     * shifts every later index.
     */
    public static String[] strings = {"\u5e10\u6237\u5df2\u521b\u5efa", "\u767b\u9646\u6210\u529f",
            "\u6b64\u540d\u5b57\u5df2\u88ab\u4f7f\u7528\uff0c\u8bf7\u4f7f\u7528\u5176\u4ed6\u540d\u79f0",
            "\u6392\u540d\u7b2c", "!", "\u4e16\u754c\u5206\u6570",
            "\u4f60\u60f3\u77e5\u9053\u8fd9\u4e2a\u5206\u6570\u662f\u600e\u4e48\u5728\u6392\u540d\u9760\u524d\u73a9\u5bb6\u6392\u5217\u7684\u5417\uff1f",
            "\u8fd9\u4e0d\u662f\u4f60\u6700\u597d\u7684\u6210\u7ee9", "\u83b7\u80dc\uff01",
            "\u7528\u6237\u540d\u5fc5\u987b\u57284-15\u4e2a\u5b57\u7b26\u4e4b\u95f4\uff0c\u7535\u8bdd\u53f7\u7801\u53ea\u80fd\u662f\u963f\u62c9\u4f2f\u6570\u5b57.",
            "\u5f53\u524d\u9526\u6807\u8d5b", "\u6ca1\u6709\u53ef\u7528\u7684\u9526\u6807\u8d5b",
            "\u6309\u786e\u8ba4\u8fdb\u884c\u7f16\u8f91", "\u8f93\u5165\u4f60\u7684\u540d\u5b57",
            "\u521b\u5efa\u7528\u6237\u540d", "\u7f8e\u5973\u5927\u4f17\u9ad8\u5c14\u592b", "\u7528\u6237\u540d",
            "\u79fb\u52a8\u7535\u8bdd\u53f7\u7801\uff1a",
            "\u9519\u8bef  \u4e0d\u80fd\u88c5\u8f7d\u7403\u573a\u4fe1\u606f",
            "\u9519\u8bef \u4e0d\u80fd\u88c5\u8f7d\u8d44\u6e90", "\u9519\u8bef  \u4e0d\u80fd\u88c5\u8f7d\u7403\u6d1e",
            "\u4e0d\u80fd\u8fde\u63a5\u670d\u52a1\u5668", "\u9519\u8bef", "\u53d6\u6d88\u6388\u6743",
            " \u4e2a\u4eba\u7eaa\u5f55", "\u597d\u7403", "\u5206", "\u6c99\u5730\u6551\u7403",
            "\u6f02\u4eae\u4e00\u51fb", "\u6700\u8fdc\u5f00\u7403", "\u7801", "\u6700\u8fdc\u63a8\u6746",
            "\u82f1\u5c3a", "\u7403\u6d1e", "\u6700\u7ec8\u7ed3\u679c", "\u7403\u51fa\u754c\uff1a\u6746\u6570+1",
            "\u6c34\u969c\u788d\u533a\uff1a\u6746\u6570+1", "\u7ee7\u7eed", "\u9886\u5148.", "\u6746\u6570+",
            "\u7403\u6d1e", "\u4e00\u6746\u8fdb\u6d1e", "\u8001\u9e70\u7403", "\u4e09\u8001\u9e70\u7403",
            "\u53cc\u8001\u9e70\u7403", "\u5c0f\u9e1f\u7403", "\u6807\u51c6\u6746", "\u535a\u57fa",
            "\u53cc\u535a\u57fa", "\u8d85\u8fc7\u9650\u5236", "\u5e2e\u52a9", "\u6807\u51c6\u6746", "\u666e\u901a",
            "\u9ad8\u7ea7", "\u804c\u4e1a", "\u4f7f\u7528\u5de6,\u53f3\u952e\u67e5\u770b\u9690\u85cf\u5217",
            "\u5173\u4e8e",
            "\u4fdd\u5b58\u7684\u6e38\u620f\u4e0e\u6392\u884c\u699c\u6216\u8bb0\u5f55\u4e0d\u7b26.\u7ee7\u7eed\u5417\uff1f",
            "\u6e38\u620f\u5df2\u4fdd\u5b58",
            "\u4fdd\u5b58\u8fc7\u7684\u6e38\u620f\u5c06\u88ab\u8986\u76d6.\u7ee7\u7eed\u5417",
            "\u6ca1\u6709\u4fdd\u5b58\u8fc7\u7684\u6e38\u620f",
            "\u6240\u6709\u6570\u636e\u90fd\u88ab\u6062\u590d\u5230\u521d\u59cb\u72b6\u6001.\u786e\u5b9a\u5417?",
            "\u8bf7\u5728\u63d0\u793a\u51fa\u73b0\u65f6\u51fb\u7403\uff0c\u7136\u540e\u5c06\u624b\u673a\u4f20\u7ed9\u670b\u53cb\u4eec",
            "\u5f53\u524d\u6e38\u620f\u7684\u6570\u636e\u5c06\u4e22\u5931.\u4f60\u8981\u7ee7\u7eed\u5417?",
            "\u7eaa\u5f55", "\u8bf7\u7a0d\u5019...", "\u521d\u59cb\u5316\u8bb0\u5f55\u6210\u529f", "\u65e0\u6548",
            "\u6325\u6746\u529b\u91cf", "\u63a8\u6746", "\u4f7f\u7528\u66f2\u7ebf", "\u4f7f\u7528\u4fa7\u65cb",
            "\u6d1e\u4f4d\u7f6e", "\u4fdd\u5b58", "\u98ce", "\u5176\u4ed6\u8bf4\u660e",
            "\u6309<\u4e0b>\u952e\u540e\u6446.\u6309\u5f97\u8d8a\u957f,\u4f60\u6309<\u4e0a>\u952e\u65f6\u6325\u6746\u7684\u529b\u91cf\u5c31\u8d8a\u5927.\u5982\u679c\u62ac\u5230\u6700\u9ad8\u70b9\u8fd8\u6ca1\u6709\u6325\u6746\u7684\u8bdd,\u529b\u91cf\u5c31\u5f00\u59cb\u4e0b\u964d.\u5728\u975e\u7403\u9053\u6bd4\u5982\u6742\u8349\u5730\u6216\u6c99\u5730\u91cc\u51fb\u7403\uff0c\u4e5f\u4f1a\u4f7f\u529b\u91cf(\u8ddd\u79bb)\u51cf\u5c11.",
            "\u5c0f\u5fc3\u628a\u63e1\u63a8\u6746\u7684\u529b\u91cf.\u53f3\u4e0b\u89d2\u7684\u529b\u91cf\u5c3a\u663e\u793a\u4e86\u62ac\u6746\u540e\u7684\u529b\u91cf\u767e\u5206\u6bd4.\u5de6\u4e0b\u89d2\u7684\u503e\u659c\u8868\u663e\u793a\u4e86\u7403\u6d1e\u533a\u7684\u503e\u659c\u5ea6\uff0e\u5982\u679c\u503e\u659c\u5f88\u5927\uff0c\u770b\u770b\u5de6\u4e0a\u89d2\u7684\u76ee\u6807\u6307\u793a\u5668.\u4f60\u53ef\u4ee5\u7528\u5de6\u53f3\u952e\u8c03\u6574\u76ee\u6807.\u5728\u7403\u6d1e\u533a,\u8ddd\u79bb\u5c3a\u7531\u84dd\u8272\u53d8\u4e3a\u7eff\u8272\u5e76\u663e\u793a\u79bb\u7403\u6d1e\u7684\u5c3a\u6570.",
            "\u94a9\u5b50\u548c\u5f2f\u66f2\u7684\u8584\u7247\u53ef\u4ee5\u4f7f\u7403\u5148\u5f80\u4e00\u4e2a\u65b9\u5411\u524d\u8fdb,\u7136\u540e\u8f6c\u5411\u76f8\u53cd\u7684\u65b9\u5411.\u5f53\u4f60\u589e\u52a0\u5f2f\u66f2\u6548\u679c\u7684\u65f6\u5019\u66f2\u7ebf\u6307\u793a\u7ebf\u90fd\u4f1a\u76f8\u5e94\u5730\u5f2f\u66f2.\u8fd9\u5728\u7ed5\u8fc7\u969c\u788d\u548c\u907f\u5f00\u4e0d\u5229\u5730\u5f62\u7684\u65f6\u5019\u975e\u5e38\u6709\u6548.",
            "\u4fa7\u65cb\u7403\u53ea\u6709\u5728\u7403\u6d1e\u533a\u624d\u6709\u6548.\u5728\u8349\u6bd4\u8f83\u957f\u7684\u5730\u65b9\u6216\u8005\u6c99\u5730\u4e2d\u7684\u6548\u679c\u4f1a\u6bd4\u8f83\u5dee.\u7403\u6746\u62ac\u5f97\u8d8a\u9ad8\u56de\u65cb\u8d8a\u660e\u663e.",
            "\u5c4f\u5e55\u9876\u7aef\u7684\u7ea2\u8272\u4e09\u89d2\u5f62\u8868\u793a\u65d7\u6746\u7684\u4f4d\u7f6e.\u8fd9\u5728\u65d7\u6746\u88ab\u969c\u788d\u7269\u6321\u4f4f\u6216\u8005\u4f60\u60f3\u6253\u5192\u9669\u7403\u7684\u65f6\u5019\u975e\u5e38\u6709\u5e2e\u52a9.",
            "\u6bcf\u4e2a\u7403\u6d1e\u5b8c\u6210\u4e4b\u540e\u4f60\u53ef\u4ee5\u6682\u505c\u6e38\u620f\u5e76\u4fdd\u5b58.\u5982\u679c\u4f60\u60f3\u4f60\u7684\u5206\u6570\u8fdb\u5165\u6392\u884c\u699c\u7684\u8bdd\u4e2d\u9014\u4e0d\u80fd\u4fdd\u5b58\u6216\u8f7d\u5165\u6e38\u620f.",
            "\u6253\u4f4e\u98de\u7403\u548c\u53d1\u7403\u7684\u65f6\u5019\u8bf7\u6ce8\u610f\u4e00\u4e0b\u5de6\u4e0a\u89d2\u7684\u98ce\u5411\u6307\u793a\u5668.\u9ad8\u7403\u4f1a\u88ab\u98ce\u529b\u5e26\u5230\u6240\u6307\u5411\u7684\u65b9\u5411.\u4f60\u5e94\u8be5\u9009\u62e9\u9ad8\u7684\u6216\u4f4e\u7684\u7403\u6746\u6765\u5f25\u8865\u98ce\u7684\u5f71\u54cd.\u5bf9\u5de6\u53f3\u65b9\u5411\u4e0a\u7684\u98ce\u529b,\u7528\u5de6\u53f3\u952e\u6765\u8c03\u6574\u65b9\u5411.",
            "\u5f53\u7403\u63a5\u8fd1\u7403\u6d1e\u533a\u540e,\u6709\u65f6\u5019\u9009\u62e9\u4e2d\u8ddd\u79bb\u76846-\u94c1\u6746\u8f7b\u51fb\u4f1a\u6bd4\u8f83\u597d.\u8fd9\u6837\u53ef\u4ee5\u628a\u7403\u9001\u5165\u7403\u6d1e\u533a\u5e76\u6eda\u52a8\u6700\u8fdc\u7684\u8ddd\u79bb.\u8fd9\u79cd\u64cd\u4f5c\u9700\u8981\u591a\u7ec3\u4e60\uff0c\u624d\u80fd\u5728\u98ce\u5927\u7684\u65f6\u5019\u53d1\u6325\u4f5c\u7528.",
            "\u5e2e\u52a9", "\u64cd\u4f5c\u8bf4\u660e", "\u6280\u5de7\u63d0\u793a", "\u6e38\u620f\u7b80\u4ecb",
            "\u4e2a\u4eba\u6700\u597d\u6210\u7ee9", "\u4e16\u754c\u7eaa\u5f55", "\u5206\u6570",
            "\u6e38\u620f\u89c4\u5219", "\u6e38\u620f\u5ba4", "\u7ed9\u6e38\u620f\u6253\u5206", "\u4ecb\u7ecd",
            "\u6e38\u620f\u5927\u5385", "\u5b8c\u6210", "\u6700\u5dee", "\u6700\u597d", "\u58f0\u97f3", "\u5f00",
            "\u5173", "\u9707\u52a8", "\u5f00", "\u5173", "\u7f8e\u5973\u5927\u4f17\u9ad8\u5c14\u592b",
            "\n\u5ba2\u670d\u7535\u8bdd\n021-55501234\n\u5ba2\u670dEMAIL\nhotline@support.example\n\u5f00\u53d1\u5546:\nDEVSTUDIO\u516c\u53f8",
            "\u9009\u62e9\u7403\u573a", "\u66f4\u6539\u7403\u573a",
            "\u8f7d\u5165\u6210\u529f,\u51c6\u5907\u5f00\u59cb\u6e38\u620f", "\u5236\u4f5c", "\u5355\u4eba\u6e38\u620f",
            "\u591a\u4eba\u6e38\u620f", "\u5f97\u5206", "\u7eaa\u5f55", "\u9009\u9879", "\u9000\u51fa",
            "\u5f00\u59cb\u6e38\u620f", "\u8f7d\u5165\u6e38\u620f", "\u96be\u5ea6", "\u66f4\u6362\u7403\u573a",
            "\u7f8e\u5973\u5927\u4f17\u9ad8\u5c14\u592b", "\u7ee7\u7eed", "\u4fdd\u5b58\u6e38\u620f",
            "\u4fdd\u5b58\u4e2d...", "\u66f4\u6539\u96be\u5ea6", "\u9009\u62e9\u96be\u5ea6", "\u91cd\u7f6e\u8bb0\u5f55",
            "\u5236\u4f5c", "\u5173\u4e8e", "\nDEVSTUDIO\n\u5f00\u53d13\u7ec4", "\u5e73\u5747", "\u6e38\u620f",
            "\u957f\u63a8", "\u6700\u8fdc\u5f00\u7403", "\u6700\u9ad8\u5f97\u5206", "\u5e73\u5747\u5f97\u5206",
            "\u53cc\u8001\u9e70\u7403", "\u6700\u9ad8\u597d\u7403\u6570", "\u5e73\u5c40", "\u6d1e\u540e\u9886\u5148",
            "\u5b8c\u6210", "\u7403\u6d1e", "\u540d\u5b57", "\u6746\u6570", "\u5f97\u5206", "\u597d\u7403",
            "\u6700\u8fdc\u5f00\u7403", "\u51ef\u4e1d", "\u5c24\u5a1c", "\u963f\u8299\u62c9", "\u827e\u7433\u5a1c",
            "\u5361\u7c73\u62c9", "\u827e\u4e3d\u65af", "\u514b\u83b1\u513f", "\u5c24\u59ae\u65af",
            "\u4e54\u4f0a\u65af", "\u7ef4\u7f57\u59ae\u5361", "\u9000\u51fa", "\u786e\u5b9a", "\u5b8c\u6210",
            "\u53d6\u6d88", "\u6e05\u9664", "\u83dc\u5355", "\u9009\u62e9", "\u8fd4\u56de", "\u662f", "\u5426",
            "\u4fe1\u606f", "\u6309\u4efb\u610f\u952e\u67e5\u770b\u5b83\u5728\u6e38\u620f\u4e2d\u7684\u4f5c\u7528.",
            "\u63a7\u5236", "\u6325\u6746",
            "\u540e\u6446 = \u62ac\u9ad8\u7403\u6746\u79ef\u84c4\u529b\u91cf,\u4f46\u662f\u62ac\u5230\u6700\u9ad8\u70b9\u540e,\u540e\u6446\u5e45\u5ea6\u51cf\u5c11.",
            "\u5de6\u8f6c", "\u53f3\u8f6c",
            "\u5feb\u6377\u6325\u6746 = \u6309\u4e00\u6b21\u540e\u6446\u7b2c\u4e8c\u6b21\u6325\u6746,\u5728\u7403\u6d1e\u4fe1\u606f\u754c\u9762,\u8d77\u786e\u5b9a\u529f\u80fd.",
            "\u4fa7\u65cb\u7403 = \u53ea\u6709\u5728\u7403\u6d1e\u533a\u6709\u6548.\u66f4\u9ad8\u578b\u53f7\u7684\u7403\u6746\u53ef\u4ee5\u6709\u8f83\u5f3a\u7684\u4fa7\u65cb.",
            "\u964d\u4f4e\u7403\u6746,\u7f29\u77ed\u6325\u6746\u8ddd\u79bb.", "2",
            "\u62ac\u9ad8\u7403\u6746,\u589e\u52a0\u6325\u6746\u8ddd\u79bb.",
            "\u4ece\u53f3\u5411\u5de6\u7684\u66f2\u7ebf\u7403.", "6",
            "\u4ece\u5de6\u5411\u53f3\u7684\u66f2\u7ebf\u7403.",
            "\u5728\u7403\u6ca1\u5230\u7403\u6d1e\u533a\u7684\u65f6\u5019\u663e\u793a\u659c\u5761.", "3",
            "\u7403\u8fdb\u5165\u7403\u6d1e\u533a\u540e\u663e\u793a\u7403\u6d1e\u4f4d\u7f6e.", "\u65e0",
            "\u7403\u6d1e\u4fe1\u606f", "\u7403\u6d1e", "\u8ddd\u79bb", "\u6746", "\u7ed3\u675f", "9\u6d1e",
            "\u6746\u6570", "\u7403\u6d1e\u8ba1\u5206", "\u597d\u7403\u5f97\u5206", "9\u6d1e\u603b\u5206",
            "\u603b\u8ba1", "\u7403\u6d1e", "\u7403\u6d1e", "\u8ddd\u79bb", "\u6807\u51c6\u6746", "\u6746\u6570",
            "\u6746\u6570\uff1a", "\u53f3", "\u5de6", "\u4e0a", "\u4e0b", "\u603b\u8ba1", "\u7403\u6d1e\u8ba1\u5206",
            "\u4e09\u8001\u9e70\u7403", "\u597d\u7403", "\u51fb\u7403", "\u6c99\u5730\u6551\u7403", "\u63a8\u7403",
            "\u679c\u5cad\u51fb\u7403", "\u82f1\u5c3a\u63a8\u6746", "\u8fde\u63a5",
            "\u4f60\u7684\u8fde\u63a5\u8bf7\u6c42\u5df2\u7ecf\u53d1\u9001\u3002",
            "\u4f60\u7684\u4e16\u754c\u6392\u540d\u662f",
            "\u6ca1\u6709\u8fde\u63a5\u5230\u7f51\u7edc,\u7a0d\u5019\u8bf7\u91cd\u8bd5", "\u5185\u5b58\u4e0d\u8db3",
            "\u5e94\u7528\u91cd\u65b0\u542f\u52a8",
            "\u8bf7\u5220\u9664\u4e00\u4e9b\u5176\u4ed6\u5e94\u7528\u7136\u540e\u91cd\u65b0\u542f\u52a8\u6e38\u620f",
            "\u66f4\u6362\u4e3b\u89d2", "\u66f4\u591a\u7cbe\u5f69", "\u63a8\u8350\u597d\u53cb",
            "\u6e38\u620f\u89c4\u5219"};
    
    /**
     * run() sets this to 4 when the entry is accepted and to 5 when it is rejected. keyPressed in
     * mode 6 uses it to pick the next screen; the initial -1 matches no case.
     */
    public static int menuAction = -1;
    
    /**
     * Makes courseData hold course courseNum and keeps a copy in the "course" record store. When
     * the requested course is already loaded, nothing is done. Failures do not propagate: they
     * become on-screen messages.
     */
    public static final void loadCourse(int courseNum) {
	boolean logoVisible = false;
	
	try {
	    // Reloads only when nothing is loaded or a different course was asked for. Asking again
	    // for the loaded course skips all I/O.
	    if (courseData == null || courseIndex != courseNum) {
		// The old buffer is released, and time is given for collection, before the new file is
		// read. This avoids holding two course buffers at once.
		courseData = null;
		System.gc();
		
		sleep(300);
		
		byte[] data = loadBytes(courseFiles[courseNum], false);
		
		// The logo is shown only around the record-store write. The finally block hides it again
		// only if this call reported that it changed the logo.
		logoVisible = setLogoVisible(true);
		
		writeRecordStore(data, "course");
		
		// When loadBytes finds no data it returns null. writeRecordStore then writes nothing,
		// courseData becomes null while courseIndex still moves to courseNum, and the check after
		// the try reports the failure.
		courseData = data;
		// The chained assignment keeps the local index and CourseManager.courseIndex in step.
		courseIndex = CourseManager.courseIndex = courseNum;
	    }
	} catch (IOException e) {
	    // An IOException without a message falls back to texts entry 18.
	    if (e.getMessage() != null)
		showMessage(e.getMessage());
	    else
		showMessage(Golf.texts[18]);
	} finally {
	    if (logoVisible)
		setLogoVisible(false);
	}
	
	// This catches both a thrown failure and a load that produced no bytes.
	if (courseData == null)
	    showMessage(Golf.texts[18]);
    }
    
    // Reads the offset and length of one entry from the archive's offset table.
    public static final int locateEntry(byte[] data, int index, int[] result) {
	// -1 is returned, and result is left untouched, when index is not below the count or when
	// reading fails.
	int entryLength = -1;
	
	try {
	    DataInputStream in =
		new DataInputStream(new ByteArrayInputStream(data));
	    
	    int fileVersion = readLittleEndianShort(in);
	    int fileCount = readLittleEndianShort(in);
	    
	    if (fileCount > index) {
		// Skips the offsets of the entries before index, one short each.
		for (int i = 0; i < index; ++i)
		    readLittleEndianShort(in);
		
		result[0] = readLittleEndianShort(in);
		
		int nextOffset = 0;
		
		// The last entry has no following offset, so its end is the end of the array.
		if (fileCount - 1 == index)
		    nextOffset = data.length;
		else
		    nextOffset = readLittleEndianShort(in);
		
		result[1] = entryLength = (nextOffset - result[0]);
	    }
	    
	    in.close();
	    
	    // The collection and 300 ms pause run on every call, including when index is out of range.
	    System.gc();
	    sleep(300);
	} catch (IOException e) {
	}
	
	return entryLength;
    }
    
    // Header: total size and count of literal bytes; each run then pairs a fresh byte with a repeated value byte.
    public static final byte[] decompressRle(byte[] src) {
	// The first header short sets the output size. The second is both the number of literal bytes
	// copied and the write index where runs begin. Example: size 6 and literal count 2 with bytes
	// A B, followed by a run with count 2, value V and fresh bytes C and D, produces A B C V D V.
	byte[] dst = null;
	
	try {
	    DataInputStream in =
		new DataInputStream(new ByteArrayInputStream(src));
	    
	    // If even this first read fails, dst stays null and null is returned. A later failure
	    // returns the partly filled array, with zeros after the last byte written.
	    dst = new byte[readLittleEndianShort(in)];
	    
	    int i = readLittleEndianShort(in);
	    
	    for (int j = 0; j < i; ++j)
		dst[j] = in.readByte();
	    
	    // Runs must fill the buffer exactly, two bytes per pair. A write past its end throws
	    // ArrayIndexOutOfBoundsException, which is not caught here.
	    while (i < dst.length) {
		int count;
		
		// The count byte is unsigned, so 0xFF means 255 rather than -1.
		if ((count = in.readByte()) < 0)
		    count += 256;
		
		byte srcVal = in.readByte();
		
		for (int k = 0; k < count; ++k) {
		    dst[i++] = in.readByte();
		    dst[i++] = srcVal;
		}
	    }
	} catch (IOException e) {
	}
	
	return dst;
    }
    
    /**
     * notify() wakes the loading thread if it is blocked in waitWhileHidden. It wakes only one
     * waiter.
     */
    public final synchronized void setVisible(boolean val) {
	visible = val;
	notify();
    }
    
    public final synchronized void waitWhileHidden() {
	// The flag is rechecked after every wakeup, and interrupts are ignored, so the method returns
	// only once visible is true.
	while (!visible) {
	    try {
		wait();
	    } catch (InterruptedException e) {
	    }
	}
    }
    
    /**
     * The order here matters. Golf.texts must be set before title reads entry 217, and the images
     * must exist before showScreen makes the canvas paintable in mode -3.
     */
    public GolfCanvas() {
	setFullScreenMode(true);
	Golf.texts = strings;
	initCommands();
	// Base URL that loadBytes joins to a file name on its download path.
	Golf.resourceUrl = "http://resources.example/games/golf/_res_advanced/";
	Golf.midletVersion = Golf.instance.getAppProperty("MIDlet-Version");
	GameScreen.baselineOffset = 1;
	PlayScreen.shotDelayMs = 50;
	bottomBarY = GameScreen.titleHeight + 7;
	title = Golf.texts[217];
	menuImage = loadImage("menu_", 9);
	
	try {
	    // All three splash frames use the same image. If loading fails, the IOException is
	    // ignored, the images stay null, and the splash modes draw with a null image.
	    splashImage1 = Image.createImage("/infusio.png");
	    splashImage2 = Image.createImage("/infusio.png");
	    splashImage3 = Image.createImage("/infusio.png");
	    bgImage = Image.createImage("/bg.png");
	} catch (IOException e) {
	}
	
	gameScreen = new KeypadMenu();
	
	try {
	    rightButtonImage =
		Image.createImage("/softbutton_no.png");
	    leftButtonImage =
		Image.createImage("/softbutton_ok.png");
	} catch (IOException e) {
	    // A missing soft-button image is only printed. Construction continues with that field
	    // unset.
	    e.printStackTrace();
	}
	
	Golf.loadMidis();
	// -3 is the first splash frame. paint centres splashImage1 on white in this mode.
	mode = -3;
	setSoftKeys(okCommand, null);
	showScreen(this);
    }
    
    /**
     * Only mode 6, the entry-result message posted by run(), reacts to keys, and then any key
     * does. Every other mode ignores key presses here.
     */
    public final void keyPressed(int key) {
	if (mode == 6) {
	    // Values 3 and 4 lead on to menu screen 17. Values 2 and 5 return to the entry form so the
	    // user can correct it.
	    switch (menuAction) {
	    case 3:
	    case 4:
		showScreen(MenuScreen.screens[17]);
		break;
	    case 2:
	    case 5:
		showScreen(Golf.instance.form);
		break;
	    }
	    
	    // After routing, the canvas pauses and drops back to mode 5 whatever menuAction was.
	    // Clearing textReady removes the message.
	    pauseScreen();
	    textReady = false;
	    mode = 5;
	}
    }
    
    public final void run() {
	// From mode 5, the screen is paused first, and execution then reaches the splash branch below
	// because 5 is neither 6 nor 4.
	if (mode == 5)
	    pauseScreen();
	
	if (mode == 6) {
	    String output;
	    
	    // validateEntry returns the literal "ok" on success and otherwise the message to show;
	    // compareTo returning 0 means the strings are equal. A rejected entry sets menuAction to 5
	    // and shows that message.
	    if (((output = ScoreBoard.validateEntry(Golf.instance.nameField
		    .getString(), Golf.instance.phoneField.getString()))
		    .compareTo("ok")) == 0) {
		menuAction = 4;
		
		try {
		    // Fetching the name can throw. Its message is then shown instead of moving to screen
		    // 17, and menuAction is still 4.
		    HoleState.hints[0] =
			Golf.instance.fetchName(false);
		    
		    showScreen(MenuScreen.screens[17]);
		} catch (Exception e) {
		    showMessage(e.getMessage());
		}
	    } else {
		menuAction = 5;
		setText(output, true, 11337728, true, false, false, false);
	    }
	    
	    setSoftKeys(null, backCommand);
	    resumeScreen();
	    cancelLoop();
	} else {
	    // Mode 4 is the one mode, besides 6, that skips the splash sequence.
	    if (mode != 4)
		showSplash();
	}
    }
    
    /**
     * Loads everything the menus and play screen need, in stages between reportProgress calls.
     * Each call may throw once requestExit has set repainting, and the final catch swallows that,
     * so an abort is silent and leaves resourcesLoaded false.
     */
    public final void loadResources() {
	try {
	    reportProgress(10);
	    
	    startTimeMillis = System.currentTimeMillis();
	    // The last splash image is released before the larger menu assets are loaded.
	    splashImage3 = null;
	    System.gc();
	    MenuScreen.titleImage =
		Image.createImage("/mainmenu_header.png");
	    logoImage = loadImage("menu_", 4);
	    Golf.instance.buildForm();
	    ScoreBoard.resetBoard();
	    // Width of texts entry 204 followed by "5.5", plus 6 pixels, but never below 35. A text
	    // width of 20 gives 26, which rises to 35; a width of 40 gives 46.
	    CourseManager.mapWidth =
		smallFont.stringWidth(new StringBuffer().append(
		    Golf.texts[204]).append("5.5").toString()) + 6 > 35 ? smallFont
		    .stringWidth(new StringBuffer().append(Golf.texts[204])
			.append("5.5").toString()) + 6
		    : 35;
	    reportProgress(20);
	    FixedMath.sinTable = loadShortTable("sintable.bin");
	    HoleState.clubSizes = loadByteTable("clubdata.bin");
	    HoleState.powerScale = loadShortTable("clubdistance.bin");
	    MenuScreen.screenImages[0] = loadImage("menu_", 1);
	    MenuScreen.screenImages[1] = loadImage("menu_", 2);
	    MenuScreen.screenImages[2] = loadImage("menu_", 3);
	    MenuScreen.screenImages[3] = loadImage("menu_", 0);
	    playScreen = new PlayScreen();
	    // Default names and passwords are set before loadGameState, so a saved record overwrites
	    // them and an empty store keeps them.
	    HoleState.hints[0] = "\u73a9\u5bb61";
	    HoleState.hints[1] = "pwd";
	    HoleState.hints[2] = "\u73a9\u5bb62";
	    HoleState.hints[3] = "pwd";
	    reportProgress(30);
	    loadGameState();
	    reportProgress(40);
	    CourseManager.loadHolePars();
	    reportProgress(50);
	    reportProgress(60);
	    MenuScreen.getScreen(17);
	    reportProgress(70);
	    reportProgress(90);
	    
	    // This is a last abort check after the final stage, so an exit request arriving between
	    // stages is still honoured.
	    if (repainting)
		throw new Exception();
	    
	    resourcesLoaded = true;
	    pauseScreen();
	    reportProgress(100);
	    screenBgImage = null;
	    System.gc();
	    Assets.unload();
	    
	    // The menu is shown only if this canvas is still on screen or on top of the stack.
	    // Otherwise the current screen stays in place.
	    if (isShown() || screenStack.current == this) {
		HoleState.hints[0] = "\u73a9\u5bb61";
		showScreen(MenuScreen.screens[17]);
	    }
	    
	    Golf.stageCount++;
	    mode = 5;
	} catch (IOException e) {
	    // Resource and record-store failures both show texts entry 19. Any other exception,
	    // including the abort signal, is dropped without a message.
	    showMessage(Golf.texts[19]);
	} catch (RecordStoreException e) {
	    showMessage(Golf.texts[19]);
	} catch (Exception e) {
	}
    }
    
    public final void showSplash() {
	try {
	    // Polls every 200 ms until the canvas is shown, so the splash timing only starts once it
	    // is visible.
	    while (!isShown())
		sleep(200);
	    Golf.vibrateEnabled = false;
	    // Each splash frame stays for 1.5 s, and refresh() repaints it with the new mode.
	    mode = -3;
	    refresh();
	    sleep(1500);
	    mode = -2;
	    refresh();
	    sleep(1500);
	    mode = -1;
	    refresh();
	    sleep(1500);
	    splashImage1 = null;
	    splashImage2 = null;
	    splashImage3 = null;
	    System.gc();
	    // Mode 3 makes paint draw the background and the intro animation, whose frame is counted
	    // by RepaintTask.loadingTicks from 0.
	    mode = 3;
	    RepaintTask.loadingTicks = 0;
	    
	    // Menu animation assets are loaded only once. The 100 ms repaint timer is not started when
	    // RepaintTask.timerRunning is set.
	    if (Assets.images == null) {
		Assets.loadImages(Assets.singleId);
		Assets.loadTables("menu1_clips.dat", "menu1_frames.dat");
		progressImage = loadImage("menu_", 10);
		screenBgImage = Image.createImage("/bg.png");
		
		if (!RepaintTask.timerRunning) {
		    MenuScreen.introTimer = new Timer();
		    MenuScreen.introTimer
			.schedule(new RepaintTask(screenStack), 0L, 100L);
		}
	    }
	    
	    refresh();
	} catch (IOException e) {
	    showMessage(Golf.texts[19]);
	} catch (Exception e) {
	}
    }
    
    /**
     * If index is out of range, locateEntry leaves nums as {0, 0}, so the result is an empty array
     * rather than an error.
     */
    public static final byte[] extractEntry(byte[] data, int index) {
	int[] nums = new int[2];
	locateEntry(data, index, nums);
	byte[] output = new byte[nums[1]];
	System.arraycopy(data, nums[0], output, 0, nums[1]);
	return output;
    }
    
    /**
     * Builds a root resource path from prefix and id, for example ("menu_", 9) becomes
     * "/menu_9.png". It returns null instead of throwing when the image cannot be read.
     */
    public static final Image loadImage(String prefix, int id) {
	try {
	    return Image.createImage(new StringBuffer().append("/").append(
		prefix).append(id).append(".png").toString());
	} catch (IOException e) {
	    e.printStackTrace();
	    return null;
	}
    }
    
    /**
     * Sources are tried in order: bundled resource, then a record store named after the file, then
     * a download from Golf.resourceUrl. doCache keeps downloaded bytes in a record store so the
     * next call finds them at the second step.
     */
    public static final byte[] loadBytes(String filename, boolean doCache)
	throws IOException {
	byte[] data = null;
	
	try {
	    // A missing resource arrives as an IOException and counts as not found, so the search goes
	    // on.
	    data = readResource(filename);
	} catch (IOException e) {
	}
	
	if (data == null)
	    data = readRecordStore(filename);
	
	if (data == null) {
	    boolean canvasShown = false;
	    
	    // Only in mode 5 outside screen state 9 is this canvas brought up during the fetch;
	    // canvasShown records that, so the previous screen is restored afterwards.
	    if (gameWorld.mode == 5
		&& PlayScreen.screenState != 9) {
		canvasShown = true;
		showScreen(gameWorld);
		System.out.println("load resouce");
		gameWorld.refresh();
	    }
	    
	    // downloadBytes returns null, so this path yields null, and writeRecordStore skips null
	    // data without writing.
	    data = downloadBytes(Golf.resourceUrl + filename);
	    
	    if (doCache)
		writeRecordStore(data, filename);
	    
	    if (canvasShown)
		showScreen(gameWorld.previousScreen);
	}
	
	System.gc();
	return data;
    }
    
    /**
     * The leading "/" resolves the name from the root of the application's resources. A missing
     * resource throws IOException, which loadBytes treats as not found.
     */
    public static final byte[] readResource(String path) throws IOException {
	InputStream s =
	    Golf.instance.getClass().getResourceAsStream(
		new StringBuffer().append("/").append(path).toString());
	
	if (s == null)
	    throw new IOException();
	
	byte[] block = new byte[1024];
	ByteArrayOutputStream buffer = new ByteArrayOutputStream();
	
	int n;
	
	// Copies in 1 KB blocks until read returns -1 at end of stream.
	while ((n = s.read(block, 0, 1024)) > 0)
	    buffer.write(block, 0, n);
	
	byte[] output = buffer.toByteArray();
	s.close();
	buffer.close();
	return output;
    }
    
    // Always returns null; there is no remote download.
    public static final byte[] downloadBytes(String url) throws IOException {
	return null;
    }
    
    /**
     * Opens without creating, so a missing store throws and the catch returns null. Only the
     * record at nextRecordID - 1 is read, matching the single record that writeRecordStore keeps
     * up to date.
     */
    public static final byte[] readRecordStore(String name) {
	byte[] data = null;
	RecordStore record = null;
	
	try {
	    record =
		RecordStore.openRecordStore(name, false);
	    
	    if (record != null) {
		if (record.getNumRecords() != 0)
		    data = record
			.getRecord(record.getNextRecordID() - 1);
		
		record.closeRecordStore();
	    }
	} catch (Exception e) {
	}
	
	return data;
    }
    
    /**
     * Returns false and writes nothing for null data. Otherwise the store is created if needed and
     * its last record is added or overwritten, so each name holds one current copy.
     */
    public static final boolean writeRecordStore(byte[] data, String name) {
	boolean status = false;
	
	try {
	    if (data != null) {
		RecordStore record =
		    RecordStore.openRecordStore(name, true);
		
		if (record.getNumRecords() == 0)
		    record.addRecord(data, 0, data.length);
		else
		    record.setRecord(record.getNextRecordID() - 1, data, 0,
			data.length);
		
		// Reading the record back and comparing lengths confirms the write. On a mismatch the
		// whole store is deleted, so readers find nothing instead of a short record.
		status =
		    record.getRecord(record
			.getNextRecordID() - 1).length == data.length;
		record.closeRecordStore();
		
		if (status == false)
		    RecordStore.deleteRecordStore(name);
	    }
	} catch (Exception e) {
	}
	
	return status;
    }
    
    /**
     * Pads the early stages so that at least one second has passed since startTimeMillis. A call
     * 300 ms after the start sleeps 700 ms, while calls after the first second are not padded.
     */
    public final void reportProgress(int currentProgress) throws Exception {
	long duration = 1000L - (System.currentTimeMillis() - startTimeMillis);
	
	if (duration > 0L)
	    sleep((int) duration);
	
	// The first report moves paint from the intro animation in mode 3 to the progress-bar view in
	// mode 2.
	if (mode == 3)
	    mode = 2;
	
	loadProgress = currentProgress;
	refresh();
	
	// An exit request turns into an exception here, which unwinds loadResources at the current
	// stage.
	if (repainting)
	    throw new Exception();
	
	System.gc();
	sleep(100);
	// Blocks the loading thread while the canvas is hidden, so progress does not advance unseen.
	waitWhileHidden();
    }
    
    /**
     * Centres the bar horizontally, 4 pixels above the bottom edge. At 100 the whole image is
     * drawn; below that, two clipped draws show the filled part and a 9-pixel end cap.
     */
    public static final void drawProgressBar(Graphics g) {
	if (progressImage == null)
	    return;
	
	int barWidth = progressImage.getWidth();
	int barHeight = progressImage.getHeight();
	int barX = (screenWidth - barWidth) / 2;
	int barY = screenHeight - barHeight - 4;
	
	if (loadProgress == 100) {
	    g.drawImage(progressImage, barX, barY, 20);
	    return;
	}
	
	// Example: a bar 180 wide at 50 percent gives 90. The first clip reveals columns 0 to 89. The
	// second clip spans barX + 86 to barX + 95, and the image is shifted by -85, so its last 9
	// columns land there as a cap.
	int progressWidth = barWidth * loadProgress / 100;
	int heightBig = 0;
	int heightRem = 0;
	
	g.setClip(barX, barY, progressWidth, barHeight);
	g.drawImage(progressImage, barX, barY, 20);
	g.setClip(barX + 5 + progressWidth - 9, barY, 9, barHeight);
	g.drawImage(progressImage, barX + progressWidth + 5 - barWidth, barY,
	    20);
    }
    
    /**
     * Same drawing as drawProgressBar, but at a fixed position (29, 244) instead of one derived
     * from the screen size.
     */
    public static final void drawProgressBarFixed(Graphics g) {
	if (progressImage == null)
	    return;
	
	int barWidth = progressImage.getWidth();
	int barHeight = progressImage.getHeight();
	int barX = 0;
	int barY = 0;
	barX = 29;
	barY = 244;
	
	if (loadProgress == 100) {
	    g.drawImage(progressImage, barX, barY, 20);
	    return;
	}
	
	int progressWidth = barWidth * loadProgress / 100;
	int heightBig = 0;
	int heightRem = 0;
	
	g.setClip(barX, barY, progressWidth, barHeight);
	g.drawImage(progressImage, barX, barY, 20);
	g.setClip(barX + 5 + progressWidth - 9, barY, 9, barHeight);
	g.drawImage(progressImage, barX + progressWidth + 5 - barWidth, barY,
	    20);
    }
    
    /**
     * Fills with white, then branches on mode. Modes -3, -2 and -1 centre a splash image, 3 shows
     * the intro animation, and other modes other than 5 and 6 show the last animation frame with
     * the fixed progress bar. Modes 5 and 6 draw the bottom bar and a shadowed caption.
     */
    public final void paint(Graphics g) {
	fillPanel(g, 0, 0, baseWidth, baseHeight + 5, 16777215);
	
	// Anchor 3 is HCENTER|VCENTER and anchor 20 is TOP|LEFT, from the standard lcdui Graphics
	// constants.
	if (mode != 5 && mode != 6) {
	    g.setClip(0, 0, screenWidth, screenHeight + 5);
	    
	    if (mode == -3) {
		fillPanel(g, 0, 0, baseWidth, baseHeight, 16777215);
		g.drawImage(splashImage1, screenWidth >> 1,
		    screenHeight >> 1, 3);
	    } else if (mode == -2) {
		fillPanel(g, 0, 0, baseWidth, baseHeight, 16777215);
		g.drawImage(splashImage2, screenWidth >> 1,
		    screenHeight >> 1, 3);
	    } else if (mode == -1) {
		fillPanel(g, 0, 0, baseWidth, baseHeight, 16777215);
		g.drawImage(splashImage3, screenWidth >> 1,
		    screenHeight >> 1, 3);
	    } else if (mode == 3) {
		g.drawImage(screenBgImage, 0, 0, 0);
		
		if (MenuScreen.loadingPlaying) {
		    // The animation frame is clamped to the last frame once loadingTicks runs past it.
		    if (RepaintTask.loadingTicks < Assets.spriteData[0][0].length)
			Assets.drawSprites(g, screenWidth, screenHeight,
			    Assets.spriteData[0], Assets.tileData, 120, 160,
			    0, RepaintTask.loadingTicks);
		    else
			Assets.drawSprites(g, screenWidth, screenHeight,
			    Assets.spriteData[0], Assets.tileData, 120, 160,
			    0, Assets.spriteData[0][0].length - 1);
		}
	    } else {
		fillPanel(g, 0, 0, screenWidth, 320, 1179732);
		screenBgImage.getHeight();
		g.drawImage(screenBgImage, 0, 0, 0);
		// While the load runs in mode 2, the animation is held on its final frame behind the
		// progress bar.
		Assets.drawSprites(g, screenWidth, screenHeight,
		    Assets.spriteData[0], Assets.tileData, 120, 160, 0,
		    Assets.spriteData[0][0].length - 1);
		g.setClip(0, 0, screenWidth, screenHeight);
		drawProgressBarFixed(g);
	    }
	    
	    super.paint(g);
	} else {
	    drawBottomBar(g, true);
	    g.setFont(labelFont);
	    // Anchor 17 is TOP|HCENTER, so the caption is centred on the screen width and placed
	    // vertically in the area below the title.
	    drawShadowText(Golf.texts[65], baseWidth / 2, centerTextY(
		titleHeight, screenHeight - titleHeight, labelFont), g, 17,
		16777215, 10910);
	    super.paint(g);
	}
    }
    
    public final void showNotify() {
	setVisible(true);
    }
    
    /**
     * Clearing the flag makes the next reportProgress wait in waitWhileHidden until showNotify
     * sets it again.
     */
    public final void hideNotify() {
	setVisible(false);
    }
    
    /**
     * Setting repainting makes the loader's next check throw. setVisible(true) wakes a loader
     * blocked while hidden so that it can reach that check.
     */
    public final void requestExit() {
	repainting = true;
	setVisible(true);
    }
    
    /**
     * Reads the rank store first, then resets holeIndex, courseIndex and the saved round, then
     * reads the save store. The hole, course and saved round therefore come only from the save
     * store, or stay at 0 and empty. The sound flag and stageCount come only from the rank store,
     * and photoIndex only from the save store.
     */
    public static final void loadGameState() {
	RecordStore record = null;
	
	try {
	    if ((record = Golf.rankStore) != null
		&& record.getNumRecords() > 0) {
		byte[] data;
		
		// A missing record is turned into a RecordStoreException, so the whole rank-store read is
		// skipped and the defaults stay.
		if ((data = record.getRecord(record.getNextRecordID() - 1)) == null)
		    throw new RecordStoreException();
		
		DataInputStream in =
		    new DataInputStream(new ByteArrayInputStream(data));
		
		try {
		    Golf.soundEnabled = in.readBoolean();
		    Golf.vibrateEnabled = in.readBoolean();
		    ScoreBoard.rankIndex = in.readInt();
		    PlayScreen.holeIndex = in.readInt();
		    Golf.stageCount = in.readInt();
		    CourseManager.courseIndex = in.readInt();
		    
		    for (int k = 0; k < 4; ++k)
			HoleState.hints[k] = readCharString(in);
		    
		    try {
			// A short record stops the score-entry loop quietly. Entries not yet read keep their
			// current values, and the reads that follow will then also fail.
			for (int j = 0; j < ScoreBoard.entries.length; ++j) {
			    for (int k = 0; k < ScoreBoard.entries[j].length; ++k) {
				for (int l = 0; l < ScoreBoard.entries[j][k].length; ++l) {
				    ScoreBoard entry =
					ScoreBoard.entries[j][k][l];
				    
				    entry.playerName = readCharString(in);
				    readIntArray(in, entry.values);
				}
			    }
			}
		    } catch (IOException e) {
		    }
		    
		    for (int i = 0; i < 3; ++i)
			readIntArray(in, PlayScreen.holeStats[i]);
		    
		    // Mirror of the saveGameState rule: state[0] == 1 means a saved round follows,
		    // otherwise only that single int was written.
		    if ((PlayScreen.saveData.state[0] = in.readInt()) == 1) {
			for (int j = 1; j < 7; ++j)
			    PlayScreen.saveData.state[j] = in.readInt();
			
			PlayScreen.saveData.position.x = in.readInt();
			PlayScreen.saveData.position.y = in.readInt();
			PlayScreen.saveData.position.z = in.readInt();
			// state[4] sizes parts, matching the rule saveGameState must keep.
			PlayScreen.saveData.parts =
			    new SaveState[PlayScreen.saveData.state[4]];
			
			for (int i = 0; i < PlayScreen.saveData.parts.length; ++i) {
			    SaveState state = new SaveState();
			    readShotState(state, in);
			    PlayScreen.saveData.parts[i] = state;
			}
		    }
		} catch (IOException e) {
		}
	    }
	} catch (RecordStoreException e) {
	}
	
	// Runs whatever the rank store held, so a round saved there is not kept.
	PlayScreen.holeIndex = 0;
	CourseManager.courseIndex = 0;
	
	if (PlayScreen.saveData != null) {
	    PlayScreen.saveData = null;
	    PlayScreen.saveData = new Model();
	}
	
	if (Golf.saveStore != null) {
	    try {
		System.out.println("\u8fd9\u91ccloadS.....");
		
		if ((record = Golf.saveStore) != null && record.getNumRecords() > 0) {
		    byte[] data;
		    if ((data = record.getRecord(record.getNextRecordID() - 1)) == null)
			throw new RecordStoreException();
		    DataInputStream in =
			new DataInputStream(new ByteArrayInputStream(data));
		    try {
			// The save store's sound flag is read and discarded so that later fields line up. The
			// same is done at the next skip for its stageCount.
			in.readBoolean();
			Golf.vibrateEnabled = in.readBoolean();
			ScoreBoard.rankIndex = in.readInt();
			PlayScreen.holeIndex = in.readInt();
			PlayScreen.photoIndex = in.readInt();
			in.readInt();
			CourseManager.courseIndex = in.readInt();
			for (int k = 0; k < 4; ++k) {
			    HoleState.hints[k] = readCharString(in);
			}
			if ((PlayScreen.saveData.state[0] = in.readInt()) == 1) {
			    for (int j = 1; j < 7; ++j)
				PlayScreen.saveData.state[j] = in.readInt();
			    PlayScreen.saveData.position.x = in.readInt();
			    PlayScreen.saveData.position.y = in.readInt();
			    PlayScreen.saveData.position.z = in.readInt();
			    PlayScreen.saveData.parts =
				new SaveState[PlayScreen.saveData.state[4]];
			    for (int i = 0; i < PlayScreen.saveData.parts.length; ++i) {
				SaveState state = new SaveState();
				readShotState(state, in);
				PlayScreen.saveData.parts[i] = state;
			    }
			}
		    } catch (IOException e) {
		    }
		}
	    } catch (RecordStoreException e) {
	    }
	}
    }
    
    /**
     * Writes the same settings to the rank store and the save store, each as one record that is
     * overwritten in place. The logo is shown for the whole operation and hidden only if this call
     * showed it.
     */
    public static final void saveGameState() {
	boolean logoVisible = setLogoVisible(true);
	RecordStore record = null;
	
	try {
	    if ((record = Golf.rankStore) != null) {
		// Rank-store record layout, which loadGameState must read in exactly this order: sound,
		// vibrate, rankIndex, holeIndex, stageCount, courseIndex, four hint strings, each score
		// entry's name and values, three holeStats arrays, then the saved round.
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(buffer);
		out.writeBoolean(Golf.soundEnabled);
		out.writeBoolean(Golf.vibrateEnabled);
		out.writeInt(ScoreBoard.rankIndex);
		out.writeInt(PlayScreen.holeIndex);
		out.writeInt(Golf.stageCount);
		out.writeInt(CourseManager.courseIndex);
		
		for (int j = 0; j < 4; ++j)
		    writeCharString(HoleState.hints[j], out);
		
		try {
		    for (int l = 0; l < ScoreBoard.entries.length; ++l) {
			for (int j = 0; j < ScoreBoard.entries[l].length; ++j) {
			    for (int k = 0; k < ScoreBoard.entries[l][j].length; ++k) {
				ScoreBoard entry = ScoreBoard.entries[l][j][k];
				writeCharString(entry.playerName, out);
				writeIntArray(entry.values, out);
			    }
			}
		    }
		} catch (IOException e) {
		}
		
		for (int i = 0; i < 3; ++i)
		    writeIntArray(PlayScreen.holeStats[i], out);
		
		// The whole state array is written, but the loader reads state[0] and then exactly
		// indices 1..6, so state must hold 7 ints. The loader also sizes parts from state[4], so
		// state[4] must equal parts.length.
		if (PlayScreen.saveData.state[0] == 1) {
		    writeIntArray(PlayScreen.saveData.state, out);
		    out.writeInt(PlayScreen.saveData.position.x);
		    out.writeInt(PlayScreen.saveData.position.y);
		    out.writeInt(PlayScreen.saveData.position.z);
		    
		    for (int i = 0; i < PlayScreen.saveData.parts.length; ++i)
			writeShotState(PlayScreen.saveData.parts[i], out);
		} else {
		    out.writeInt(0);
		}
		
		byte[] data = buffer.toByteArray();
		
		// Overwrites the store's last record, or adds the first one, so each store keeps a single
		// current record.
		if (record.getNumRecords() > 0)
		    record.setRecord(record.getNextRecordID() - 1,
			data, 0, data.length);
		else
		    record.addRecord(data, 0, data.length);
		
		// A read-back length that differs from what was written counts as a failed save. The store
		// named "R" is then deleted and a message joined from texts entries 221 and 223 is shown.
		boolean status =
		    record.getRecord(record
			.getNextRecordID() - 1).length == data.length;
		
		if (status == false) {
		    RecordStore.deleteRecordStore("R");
		    showMessage(new StringBuffer().append(Golf.texts[221])
			.append(" ").append(Golf.texts[223]).toString());
		}
	    }
	} catch (RecordStoreException e) {
	} catch (IOException e) {
	}
	
	if (Golf.saveStore != null) {
	    try {
		record = Golf.saveStore;
		System.out.println(record.getName());
		
		if (record != null) {
		    ByteArrayOutputStream buffer =
			new ByteArrayOutputStream();
		    DataOutputStream out = new DataOutputStream(buffer);
		    // Save-store layout differs from the rank store: it has photoIndex before stageCount
		    // and no score entries or holeStats. loadGameState skips the sound flag and stageCount
		    // when reading it back.
		    out.writeBoolean(Golf.soundEnabled);
		    out.writeBoolean(Golf.vibrateEnabled);
		    out.writeInt(ScoreBoard.rankIndex);
		    out.writeInt(PlayScreen.holeIndex);
		    out.writeInt(PlayScreen.photoIndex);
		    out.writeInt(Golf.stageCount);
		    out.writeInt(CourseManager.courseIndex);
		    
		    for (int j = 0; j < 4; ++j) {
			writeCharString(HoleState.hints[j], out);
		    }
		    
		    // The save store uses the same 7-int state rule as the rank store. The loader reads it
		    // back after its hint strings.
		    if (PlayScreen.saveData.state[0] == 1) {
			writeIntArray(PlayScreen.saveData.state, out);
			out.writeInt(PlayScreen.saveData.position.x);
			out.writeInt(PlayScreen.saveData.position.y);
			out.writeInt(PlayScreen.saveData.position.z);
			for (int i = 0; i < PlayScreen.saveData.parts.length; ++i)
			    writeShotState(PlayScreen.saveData.parts[i], out);
		    } else {
			out.writeInt(0);
		    }
		    
		    byte[] data = buffer.toByteArray();
		    
		    if (record.getNumRecords() > 0)
			record.setRecord(record.getNextRecordID() - 1, data,
			    0, data.length);
		    else
			record.addRecord(data, 0, data.length);
		    
		    boolean status =
			record.getRecord(record
			    .getNextRecordID() - 1).length == data.length;
		    
		    if (status == false) {
			RecordStore.deleteRecordStore("R");
			showMessage(new StringBuffer().append(
			    Golf.texts[221]).append(" ").append(
			    Golf.texts[223]).toString());
		    }
		}
	    } catch (RecordStoreException e) {
	    } catch (IOException e) {
	    }
	}
	
	if (logoVisible)
	    setLogoVisible(false);
    }
    
    /**
     * Reads two bytes, low byte first, and fixes each signed byte into 0 to 255. Bytes 0x34, 0x12
     * give 4660 (0x1234). Bytes 0xFF, 0xFF give 255 * 256 + 255 = 65535. The result is never
     * negative.
     */
    public static final int readLittleEndianShort(DataInputStream in)
	throws IOException {
	int res = 0;
	int b1 = in.readByte();
	int b2 = in.readByte();
	res += b2;
	
	if (b2 < 0)
	    res += 256;
	
	res *= 256;
	res += b1;
	
	if (b1 < 0)
	    res += 256;
	
	return res;
    }
    
    public static final int readUnsigned24(DataInputStream in)
	throws IOException {
	// Consumes three shorts, six bytes in all, and ORs them at shifts 16, 8 and 0. Shorts 0x12,
	// 0x34 and 0x56 give 0x123456; the mask keeps the low 24 bits.
	int num = readLittleEndianShort(in) << 16
	    | readLittleEndianShort(in) << 8 | readLittleEndianShort(in);
	return num & 16777215;
    }
    
    public static final String readByteString(DataInputStream in)
	throws IOException {
	int length = readLittleEndianShort(in);
	StringBuffer str = new StringBuffer();
	
	for (int i = 0; i < length; ++i)
	    str.append((char) in.readByte());
	
	return str.toString();
    }
    
    public static final String readCharString(DataInputStream in)
	throws IOException {
	// A big-endian int length, then two bytes per char, as writeCharString writes. A negative
	// length throws NegativeArraySizeException.
	int len = in.readInt();
	char[] chars = new char[len];
	
	for (int i = 0; i < len; ++i)
	    chars[i] = in.readChar();
	
	return new String(chars);
    }
    
    public static final void writeCharString(String str, DataOutputStream out)
	throws IOException {
	// The string must not be null. "ab" takes 4 bytes of length plus 4 bytes of chars.
	int len = str.length();
	out.writeInt(len);
	
	for (int i = 0; i < len; ++i)
	    out.writeChar(str.charAt(i));
    }
    
    /**
     * No length is written, so the reader must pass an array of the same length. Three ints take
     * 12 bytes.
     */
    public static final void writeIntArray(int[] output, DataOutputStream out)
	throws IOException {
	for (int j = 0; j < output.length; ++j)
	    out.writeInt(output[j]);
    }
    
    public static final void readIntArray(DataInputStream in, int[] output)
	throws IOException {
	// Fills the caller's array in place, and its length decides how many ints are read.
	for (int i = 0; i < output.length; ++i)
	    output[i] = in.readInt();
    }
    
    public static final void loadGameImages() throws IOException {
	// grassTile marks the main set as loaded. loadImage returns null on failure, so if that image
	// is missing the whole set is loaded again on the next call.
	if (CourseManager.grassTile != null)
	    return;
	
	CourseManager.grassTile = loadImage("game_", 12);
	CourseManager.edgeTile = loadImage("game_", 5);
	HoleState.putterImage = loadImage("game_", 10);
	HoleState.putterStrip = loadImage("game_", 9);
	HoleState.clubImage = loadImage("game_", 6);
	HoleState.clubImageAlt = loadImage("game_", 7);
	HoleState.effectImageA = loadImage("game_", 3);
	HoleState.effectImageB = loadImage("game_", 4);
	HoleState.clubStrip = loadImage("game_", 1);
	HoleState.meterImage = loadImage("game_", 8);
	HoleState.aimMarker = loadImage("game_", 2);
	HoleState.putterMarker = loadImage("game_", 11);
	CourseManager.windSprite = loadImage("game_", 13);
	CourseManager.spareImage = loadImage("game_", 0);
	
	try {
	    // The shadow images are guarded on their own by clubShadow, so they load once even when
	    // the main set is reloaded.
	    if (HoleState.clubShadow != null)
		return;
	    
	    HoleState.clubShadow = loadImage("red_", 2);
	    HoleState.clubShadowAlt = loadImage("red_", 3);
	    HoleState.putterShadow = loadImage("red_", 4);
	    HoleState.effectShadowA = loadImage("red_", 0);
	    HoleState.effectShadowB = loadImage("red_", 1);
	} catch (Exception e) {
	}
    }
    
    /**
     * Clears both guard fields, grassTile and clubShadow, so the next loadGameImages loads every
     * image again.
     */
    public static final void releaseGameImages() {
	CourseManager.grassTile = null;
	CourseManager.edgeTile = null;
	HoleState.putterImage = null;
	HoleState.putterStrip = null;
	HoleState.clubImage = null;
	HoleState.clubImageAlt = null;
	HoleState.effectImageA = null;
	HoleState.effectImageB = null;
	HoleState.clubStrip = null;
	HoleState.meterImage = null;
	HoleState.aimMarker = null;
	HoleState.putterMarker = null;
	CourseManager.windSprite = null;
	CourseManager.spareImage = null;
	HoleState.clubShadow = null;
	HoleState.clubShadowAlt = null;
	HoleState.putterShadow = null;
	HoleState.effectShadowA = null;
	HoleState.effectShadowB = null;
	System.gc();
    }
    
    /**
     * Field order here must match readShotState exactly: two strings, then the two counter arrays.
     */
    public static final void writeShotState(SaveState state,
	DataOutputStream out) throws IOException {
	writeCharString(state.firstText, out);
	writeCharString(state.secondText, out);
	writeIntArray(state.primaryCounters, out);
	writeIntArray(state.secondaryCounters, out);
    }
    
    /**
     * The counter arrays already in state decide how many ints are read, so they must be the same
     * length as the ones written.
     */
    public static final void readShotState(SaveState state,
	DataInputStream in) throws IOException {
	state.firstText = readCharString(in);
	state.secondText = readCharString(in);
	readIntArray(in, state.primaryCounters);
	readIntArray(in, state.secondaryCounters);
    }
    
    /**
     * Fills scene from the sprite sheet file at path and caches the parsed result in
     * Scene.loadedSets under that path. A later call for the same path copies the cached arrays,
     * which are shared and not copied, and skips the file.
     */
    public static final void loadSpriteSheet(Scene scene, String path) {
	if (Scene.loadedSets != null) {
	    FrameSet[] sets = Scene.loadedSets;
	    
	    for (int i = 0; i < sets.length; ++i) {
		if (sets[i].name.compareTo(path) == 0) {
		    scene.images = sets[i].images;
		    scene.frames = sets[i].frames;
		    scene.markerColor = sets[i].markerColor;
		    scene.width = sets[i].width;
		    // halfWidth and radiusSquared are not stored in the cache, so they are computed again
		    // on every hit.
		    scene.halfWidth = scene.width / 2;
		    scene.radiusSquared =
			FixedMath
			    .scaledMul(scene.halfWidth, scene.halfWidth);
		    scene.height = sets[i].height;
		    return;
		}
	    }
	}
	
	try {
	    // doCache is true, so a sheet obtained by download is stored for later runs.
	    byte[] data = loadBytes(path, true);
	    DataInputStream in =
		new DataInputStream(new ByteArrayInputStream(data));
	    
	    // bytesRead mirrors the stream position, so each read must add its byte count.
	    // Image.createImage can then decode each PNG in place from data at that offset.
	    int bytesRead = 0;
	    // Layout: marker colour (6 bytes), width, height, image count, then for each image its byte
	    // size, its PNG bytes, a frame count, and four shorts per frame.
	    scene.markerColor = readUnsigned24(in);
	    bytesRead += 6;
	    scene.width = FixedMath.toFixed(readLittleEndianShort(in));
	    bytesRead += 2;
	    scene.halfWidth = scene.width / 2;
	    scene.radiusSquared =
		FixedMath.scaledMul(scene.halfWidth, scene.halfWidth);
	    scene.height = FixedMath.toFixed(readLittleEndianShort(in));
	    bytesRead += 2;
	    int imgCount = readLittleEndianShort(in);
	    bytesRead += 2;
	    scene.images = new Image[imgCount];
	    scene.frames = new int[imgCount][][];
	    
	    for (int j = 0; j != imgCount; ++j) {
		int imgSize = readLittleEndianShort(in);
		bytesRead += 2;
		scene.images[j] =
		    Image.createImage(data, bytesRead, imgSize);
		// The stream is moved past the PNG bytes that createImage read directly from the array.
		in.skip(imgSize);
		bytesRead += imgSize;
		int frameCount = readLittleEndianShort(in);
		bytesRead += 2;
		int[][] frames = new int[frameCount][];
		
		for (int f = 0; f < frameCount; ++f) {
		    int[] frame = new int[4];
		    frame[0] = readLittleEndianShort(in);
		    bytesRead += 2;
		    frame[1] = readLittleEndianShort(in);
		    bytesRead += 2;
		    frame[2] = readLittleEndianShort(in);
		    bytesRead += 2;
		    frame[3] = readLittleEndianShort(in);
		    bytesRead += 2;
		    frames[f] = frame;
		}
		
		scene.frames[j] = frames;
	    }
	} catch (IOException e) {
	    // A failed parse returns before the cache is extended, so the next call tries the file
	    // again. The scene may be left partly filled.
	    return;
	}
	
	// The cache grows by one slot per newly loaded path: the old entries are copied across and the
	// new sheet goes last.
	FrameSet[] sets =
	    new FrameSet[Scene.loadedSets == null ? 1 : Scene.loadedSets.length + 1];
	
	for (int m = 0; m != sets.length - 1; ++m)
	    sets[m] = Scene.loadedSets[m];
	
	sets[sets.length - 1] = new FrameSet();
	sets[sets.length - 1].name = path;
	sets[sets.length - 1].images = scene.images;
	sets[sets.length - 1].frames = scene.frames;
	sets[sets.length - 1].markerColor = scene.markerColor;
	sets[sets.length - 1].width = scene.width;
	sets[sets.length - 1].height = scene.height;
	Scene.loadedSets = sets;
    }
    
    public static final void readDistanceRecord(Vector3 vec, DataInputStream in)
	throws IOException {
	// Each record is two little-endian shorts, x then z, converted with FixedMath.toFixed. y is
	// always 0.
	vec.x = FixedMath.toFixed(readLittleEndianShort(in));
	vec.y = 0;
	vec.z = FixedMath.toFixed(readLittleEndianShort(in));
    }
    
    public static final Vector3[] readDistanceRecords(DataInputStream in)
	throws IOException {
	Vector3[] vecs = null;
	int count = 0;
	
	// A count of 0 returns null, not an empty array, so callers must check for null.
	if ((count = readLittleEndianShort(in)) > 0) {
	    vecs = new Vector3[count];
	    
	    for (int i = 0; i < count; ++i) {
		vecs[i] = new Vector3();
		readDistanceRecord(vecs[i], in);
	    }
	}
	
	return vecs;
    }
    
    public static final int[] loadShortTable(String filename)
	throws IOException {
	byte[] rawdata;
	// One int per two bytes. An odd file length leaves the last byte unread.
	int[] output = new int[(rawdata = loadBytes(filename, false)).length / 2];
	DataInputStream in =
	    new DataInputStream(new ByteArrayInputStream(rawdata));
	
	for (int i = 0; i < output.length; ++i) {
	    // readChar reads big-endian, unlike the little-endian readers above. Values above 32767
	    // are mapped to negatives, so 0xFFFF becomes -1.
	    int temp = in.readChar();
	    if (temp > 32767)
		temp -= 65536;
	    output[i] = temp;
	}
	
	return output;
    }
    
    public static final int[] loadByteTable(String filename)
	throws IOException {
	byte[] rawdata;
	int[] output = new int[(rawdata = loadBytes(filename, false)).length];
	
	// Each byte is copied as signed, giving values from -128 to 127.
	for (int i = 0; i < output.length; ++i)
	    output[i] = rawdata[i];
	
	return output;
    }
}
