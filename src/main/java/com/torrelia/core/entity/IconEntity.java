package com.torrelia.core.entity;

/**
 * 首页功能图标
 */
public class IconEntity {
}
