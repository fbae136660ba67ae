/*
 * Carries the numbers that page rendering is planned against: pixel sizes for portrait and
 * landscape, the memory limit and the density. Every field is public, final and set once by the
 * constructor, so an instance never changes after it is made.
 */
package fi.selbenix.maggio.reader.model.view;

/**
 * The screen sizes in both orientations, the heap limit and the density pages are rendered for.
 */
public class DisplayEnvironment {
    public final int portraitWidth;
    public final int portraitHeight;
    public final int landscapeWidth;
    public final int landscapeHeight;
    public final long maxMemory;
    public final int dpi;

    public DisplayEnvironment(int portraitWidth, int portraitHeight, int landscapeWidth, int landscapeHeight, long maxMemory, int dpi) {
        this.portraitWidth = portraitWidth;
        this.portraitHeight = portraitHeight;
        this.landscapeWidth = landscapeWidth;
        this.landscapeHeight = landscapeHeight;
        this.maxMemory = maxMemory;
        this.dpi = dpi;
    }
}
