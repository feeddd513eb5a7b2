// Stand-in for se.emilsjolander.flipview.OverFlipMode (flipview library, not served):
// how FlipView answers a drag past its first or last page.
package se.emilsjolander.flipview;

/**
 * GLOW, the library's other mode, is missing here.
 */
public enum OverFlipMode {
    // the page follows the finger with resistance and springs back
    RUBBER_BAND
}
