/*
 * Declares an empty class with no members or behavior.
 */
package app.listener;

public class Placeholder {
}
