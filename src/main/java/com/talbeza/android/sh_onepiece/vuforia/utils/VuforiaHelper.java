/*
 * Compiles OpenGL ES 2.0 shaders and logs any pending GL errors. compileShader returns the shader
 * handle, or 0 if creation or compilation fails. checkGlError empties the error queue, because
 * glGetError returns one error per call.
 */
package com.talbeza.android.sh_onepiece.vuforia.utils;

import android.opengl.GLES20;
import android.util.Log;

/**
 * Vuforiaにおけるシェーダに関するヘルパをまとめたクラス
 */
public class VuforiaHelper {
	static public int compileShader(int _shaderType, String _source) {
		int shader = GLES20.glCreateShader(_shaderType);
		if (shader != 0) {
			GLES20.glShaderSource(shader, _source);
			GLES20.glCompileShader(shader);
			int compiled[] = {0};
			GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
			// A shader that fails to compile is deleted so its handle does not leak, and 0 is
			// returned.
			if (compiled[0] == 0) {
				GLES20.glDeleteShader(shader);
				shader = 0;
			}
		}
		return shader;
	}

	static public void checkGlError(String op) {
		// The loop repeats until glGetError returns 0 (no error).
		for (int error = GLES20.glGetError(); error != 0; error = GLES20.glGetError()) {
			String message = "After operation " + op + " got glError 0x" + Integer.toHexString(error);
			Log.e(VuforiaHelper.class.getName(), message);
		}
	}
}
