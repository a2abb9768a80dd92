// Stand-in for NoHttp (com.yanzhenjie.nohttp): a RequestQueue takes waiting requests of higher priority first.
package com.yanzhenjie.nohttp;

public enum Priority {
    DEFAULT, HIGHEST
}
