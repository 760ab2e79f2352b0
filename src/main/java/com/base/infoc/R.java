package com.base.infoc;

public final class R {
}
