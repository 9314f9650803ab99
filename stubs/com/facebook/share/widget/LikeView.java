// Stand-in for the Facebook SDK's LikeView (the Facebook social service can't be had here):
// a plain "Like" button that keeps the object it is set to; no like is sent anywhere.
package com.facebook.share.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class LikeView extends Button {

    public enum Style {
        STANDARD
    }

    public enum AuxiliaryViewPosition {
        INLINE
    }

    public enum ObjectType {
        OPEN_GRAPH
    }

    private Style likeViewStyle;
    private AuxiliaryViewPosition auxiliaryViewPosition;
    private String objectId;
    private ObjectType objectType;

    public LikeView(Context context) {
        super(context);
        setText("Like");
    }

    public LikeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("Like");
    }

    public void setLikeViewStyle(Style likeViewStyle) {
        this.likeViewStyle = likeViewStyle;
    }

    public void setAuxiliaryViewPosition(AuxiliaryViewPosition auxiliaryViewPosition) {
        this.auxiliaryViewPosition = auxiliaryViewPosition;
    }

    public void setObjectIdAndType(String objectId, ObjectType objectType) {
        this.objectId = objectId;
        this.objectType = objectType;
    }
}
