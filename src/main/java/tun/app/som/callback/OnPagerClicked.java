/*
 * Declares one no-argument, no-result callback for implementers to receive clicks.
 */
package tun.app.som.callback;

public interface OnPagerClicked {
        public void pagerClicked();
    }
