package io.bloco.qr.common;

/**
 * Abstract with no members, so it serves only as a common supertype.
 */
public abstract class Result {}
