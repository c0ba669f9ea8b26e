/*
 * Receives an item's like count and whether this device likes it.
 */
package com.zalralor.useractions;

public interface OnUserActionLiked {

    void onLikedSuccess(int likesCount, boolean isLiked);
}
