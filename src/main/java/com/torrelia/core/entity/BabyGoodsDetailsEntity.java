package com.torrelia.core.entity;

/**
 * BabyGoodsDetailsEntity
 */
public class BabyGoodsDetailsEntity {
}
