// Part of the project's own card stack library (package com.syvazo), not a stand-in.
package com.syvazo.model;

public class Orientations {

    /**
     * How CardContainer lays its cards: Ordered stacks them straight, Disordered turns each card
     * by a small random angle.
     */
    public enum Orientation {
        Ordered,
        Disordered
    }
}
