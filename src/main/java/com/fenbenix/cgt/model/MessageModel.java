package com.fenbenix.cgt.model;

/**
 * A message to the inspector (only its count is shown).
 */
public class MessageModel {
}
