/*
 * Reuses every ChatMessageCallPojo field unchanged, adding none of its own.
 */
package dev.mirazo.library.pojo.call;

public final class OpenMessageCallPojo extends ChatMessageCallPojo {
}
