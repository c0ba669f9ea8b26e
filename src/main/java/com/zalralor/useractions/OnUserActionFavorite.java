/*
 * Receives an item's new favorite state after OnFavoriteClickListener toggles it.
 */
package com.zalralor.useractions;

public interface OnUserActionFavorite {

    void onFavoriteSuccess(boolean isFavorite);
}
