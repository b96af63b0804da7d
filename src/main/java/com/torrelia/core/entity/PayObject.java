package com.torrelia.core.entity;

/**
 * PayObject
 */
public class PayObject {
}
