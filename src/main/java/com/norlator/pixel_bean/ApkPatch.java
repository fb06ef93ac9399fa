/*
 * Applies a patch file to a base file through a native routine and writes the result to an output
 * file. A lazily evaluated gate is checked first. If the gate yields false, the call logs a
 * failure, returns false, and never invokes the native routine.
 */
package com.norlator.pixel_bean;

import java.io.File;

import unnamed.GateSupplier;
import unnamed.Lazy;
import unnamed.Logger;

public final class ApkPatch {
  public static final ApkPatch INSTANCE = new ApkPatch();

  public static final Lazy checkGate = new Lazy(new GateSupplier(0));

  public final boolean applyPatch(
      File base,
      File patch,
      File output,
      long newSize) {
    if (!((Boolean) checkGate.get()).booleanValue()) {
      Logger.logFailure("Check failed.");
      return false;
    }
    String path = base.getPath();
    // Each getClass call throws NullPointerException on a null path before the native call runs.
    path.getClass();
    String patchPath = patch.getPath();
    patchPath.getClass();
    String outputPath = output.getPath();
    outputPath.getClass();
    // The patcher gets the size of the base file and the expected size of the output.
    return applyNative(path, patchPath, outputPath, base.length(), newSize);
  }

  private final native boolean applyNative(
      String basePath,
      String patchPath,
      String outputPath,
      long baseSize,
      long newSize);
}
