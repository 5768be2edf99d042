/*
 * Checked exception with no fields or message, carrying only its type.
 */
package com.jaldalix.gpstracker.network;

public class RestException extends Exception{
}
