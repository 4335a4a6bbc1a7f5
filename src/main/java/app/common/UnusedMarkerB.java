/*
 * Declares an empty, final, package-private class with no members.
 */
package app.common;

final class UnusedMarkerB {}
