/*
 * Receives the text of a comment after it has been posted.
 */
package com.zalralor.useractions;

public interface OnUserActionCommentPost {

    void onCommentPostedSuccessfully(String comment);
}
