/**
 * Text laid out into lines: '^' forces a break, and lines also break by width, in characters when
 * fixedWidth is set and in pixels otherwise, as ChessCanvasBase.splitLines does. The position,
 * row and colour arguments of setText are not kept, since nothing draws a panel.
 */
public class TextPanel {
    /**
     * Empty until the first setText, which replaces text and lines together.
     */
    public String text = "";
    public String[] lines = new String[0];

    public void setText(String text, int x, int y, int rows, int width, int color, boolean fixedWidth) {
        this.text = text;
        // Recomputed from the whole text each time, so a caller that appends passes the full text
        // again; a trailing '^' gives a last empty line.
        this.lines = ChessCanvasBase.splitLines(text, width, fixedWidth);
    }
}
