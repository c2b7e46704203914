package net.talleto.arabeske.util;

/**
 * Schablonenklasse für Exceptions von Arabeske. Die Klasse ist zur Zeit
 * leer.<BR>
 * 
 */
public class ArabeskeException extends Exception {

}
