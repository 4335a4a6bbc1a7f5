/*
 * Three package-visible strings, each starting empty, holding a card's status, id and name.
 */
package app.common;

public final class CardInfo 
{
  String status = "";

  String id     = "";

  String name   = "";
}
