/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.lanmeto.anyshare.share.ui;

class ShareUiPlaceholder {
}
