/*
 * Stand-in for the UI engine's holder of its accessibility bridge (obfuscated io.flutter.view.a),
 * as VariantHolder.onMessage reaches the bridge through it.
 */
package io.flutter.view;

public class a {
    public b a;

    public a(b bridge) {
        this.a = bridge;
    }
}
