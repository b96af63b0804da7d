package com.torrelia.core.entity;

/**
 * BookMarkEntity
 */
public class BookMarkEntity {
}
