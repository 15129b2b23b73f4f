// Stand-in for AndEngine GLES1's multi-touch extension, which no registry serves. The engine stand-in passes every
// pointer on by itself, so this controller only marks that multi-touch was asked for.
package org.anddev.andengine.extension.input.touch.controller;

import org.anddev.andengine.extension.input.touch.exception.MultiTouchException;

public class MultiTouchController {

	public MultiTouchController() throws MultiTouchException {
	}
}
