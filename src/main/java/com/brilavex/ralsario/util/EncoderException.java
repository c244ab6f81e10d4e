/*
 * Checked exception that carries only a message string.
 */
package com.brilavex.ralsario.util;

public class EncoderException
	extends Exception {

  public EncoderException(String pMessage) {
    super(pMessage);
  }

}
