/*
 * Runs the menu and pause screens on top of ChessCanvasBase, which owns the shared state, key
 * handler, sound player and records. The constructor wires the two soft-key commands and restores
 * the sound setting. Each frame, update keeps the music going in state 1 and render draws the
 * current state. keyPressed turns device keys into engine codes, moves the highlight, and then
 * either exits through the midlet or flips, saves and applies playEnabled.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

public class ChessCanvas
extends ChessCanvasBase {
    /**
     * Indexed by playEnabled in render, so that field has to stay 0 or 1; keyPressed only ever
     * changes it with 1 - playEnabled.
     */
    public static final String[] soundLabels = new String[]{"音乐：关", "音乐：开"};
    public static final String exitLabel = "退出";
    public static final String pauseText = "游戏暂停，按任意键继续";

    /**
     * The sound setting in record 1 replaces the default of playEnabled when there is one.
     */
    public ChessCanvas(Mi midlet) {
        super(midlet);
        this.leftCommand = new Command("确定", Command.SCREEN, 1);
        this.rightCommand = new Command(exitLabel, Command.EXIT, 1);
        this.addCommand(this.leftCommand);
        this.addCommand(this.rightCommand);
        // Both commands go to commandAction in the base; GameTest shows the left one acting like
        // select and ExitTest shows the right one exiting.
        this.setCommandListener(this);
        // loadRecordInts returns null until record 1 has been saved, so a first run keeps the
        // base's default; only the first int is used.
        int[] sound = this.loadRecordInts(1);
        if (sound != null) {
            this.playEnabled = sound[0];
        }
    }

    /**
     * Only action 1 does anything: it loads a track into the shared player, which update then
     * starts while state is 1.
     */
    public void onAction(int action) {
        switch (action) {
            case 1: {
                this.loadSound("res/0.mid");
            }
        }
    }

    /**
     * playSound starts the music only while it is on and not already playing.
     */
    public void update() {
        if (state == 1) {
            this.playSound(-1);
        }
    }

    /**
     * State 1 is the menu: item 0 turns the music on or off, item 1 exits. State 8 is the pause
     * screen.
     */
    public void render(Graphics g) {
        switch (state) {
            case 1: {
                this.fillBackground(g, 0);
                ChessCanvasBase.drawRoundFrame(g, rectImage, this.palette, true, 40, 100, screenWidth - 80, 80);
                String[] items = new String[]{soundLabels[this.playEnabled], exitLabel};
                // The array is {colour of other items, index to highlight, its colour}, so the
                // keyHandler's count picks the red item. Anchor 17 is HCENTER | TOP, centring each
                // item on the middle column, lineHeight + 4 apart from y 120.
                ChessCanvasBase.drawMenuItems(g, new int[]{0, this.keyHandler.count, 0xFF0000}, items, screenWidth >> 1, 120, lineHeight + 4, 17);
                // Mode 2 puts a soft-key tile in both bottom corners.
                ChessCanvasBase.drawCornerButtons(g, 2);
                break;
            }
            case 8: {
                this.fillBackground(g, 0);
                ChessCanvasBase.drawShadowText(g, pauseText, screenWidth >> 1, screenHeight >> 1, 17, 0xFFFFFF);
            }
        }
    }

    /**
     * Keys become the engine's codes: the soft keys 7 and 6 as commandAction passes them, the
     * UP, DOWN and FIRE game actions 1, 2 and 5; the number keys keep theirs. In the pause state
     * any key returns to the state before.
     */
    protected void keyPressed(int keyCode) {
        // The key only ends the pause; it is not also handled as a menu key.
        if (state == 8) {
            state = prevState;
            return;
        }
        if (state != 1) {
            return;
        }
        int action = this.getGameAction(keyCode);
        // Example: -7 becomes 6 and exits; -2 is DOWN and becomes 2; -5 is FIRE and becomes 5,
        // which isSelectKey accepts.
        int code = keyCode == -6 ? 7 : (keyCode == -7 ? 6 : (action == UP ? 1 : (action == DOWN ? 2 : (action == FIRE ? 5 : keyCode))));
        // Limit 1 and step 1 keep the count in 0..1 with wrap-around, so any up or down key moves
        // to the other item; select keys leave it as it is.
        this.keyHandler.handleKey(code, 1, 1);
        boolean select = code == 7 | KeyHandler.isSelectKey(code);
        // & binds tighter than |, so this is code == 6 | (select & count == 1): the right soft key
        // exits from either item, select only on item 1.
        if (code == 6 | select & this.keyHandler.count == 1) {
            this.midlet.exit();
        } else if (select) {
            this.playEnabled = 1 - this.playEnabled;
            // With null data and true, only record 1 is rewritten, holding the new playEnabled.
            this.saveRecord(null, true);
            // Turning music on needs no call here, because update calls playSound on the next
            // frame in state 1.
            if (this.playEnabled == 0) {
                ChessCanvasBase.stopSound();
            }
        }
    }
}
