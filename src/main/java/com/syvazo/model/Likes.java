/*
 * Maps each like state to a fixed integer code; fromValue scans all constants and returns null for
 * an unknown code such as 3.
 */
package com.syvazo.model;

public class Likes {
    public enum Like{
        None(0),
        Liked(1),
        Disliked(2);

        public final int value;

        Like(int value) {
            this.value = value;
        }

        public static Like fromValue(int value) {

            for (Like like : Like.values()) {
                if (like.value == value) {
                    return like;
                }
            }

            return null;
        }
    }
}
