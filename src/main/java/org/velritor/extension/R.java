package org.velritor.extension;

public final class R {
    private R() {
    }
}
