// Stand-in for AndEngine GLES1's multi-touch extension, which no registry serves: multi-touch can't be used.
package org.anddev.andengine.extension.input.touch.exception;

public class MultiTouchException extends Exception {
}
