// Plain stand-in for Flutter's standard codec: only its shared instance is named (nothing is encoded here).
package io.flutter.plugin.common;

public final class StandardMessageCodec {
    public static final StandardMessageCodec INSTANCE = new StandardMessageCodec();
}
