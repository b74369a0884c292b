/*
 * Common supertype that makes every model Serializable and a DisplayableItem for adapters.
 */
package com.cydelix.moe.ui.model;

import com.ixtanix.library.ui.dmrecyclerview.item.DisplayableItem;

import java.io.Serializable;

public class BaseModel implements Serializable,DisplayableItem {
}
