package app.common;

/** DatabaseManager under the name some callers use; its static objects are reached through it. */
public final class Vars extends DatabaseManager {
}
