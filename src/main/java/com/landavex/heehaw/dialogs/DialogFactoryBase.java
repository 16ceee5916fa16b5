/*
 * Empty package-private base that DialogFactory extends; it holds no state.
 */
package com.landavex.heehaw.dialogs;

abstract class DialogFactoryBase {

    DialogFactoryBase() {
    }
}
