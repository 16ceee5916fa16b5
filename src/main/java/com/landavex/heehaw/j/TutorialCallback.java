/*
 * Told by a tutorial's finish, after its done flag is saved, that the tutorial has ended.
 */
package com.landavex.heehaw.j;

public interface TutorialCallback {

    void onTutorialFinished();

}
