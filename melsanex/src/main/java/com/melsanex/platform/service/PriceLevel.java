package com.melsanex.platform.service;

/**
 * Holds one price level's name, order count, volume and price; only the price can change after
 * construction.
 */
public class PriceLevel
{
  private int count;
  private float volume;
  private float price;
  private String name;
  public PriceLevel(String name, int count, float volume, float price) { 
    this.name = name;
    this.count = count;
    this.volume = volume;
    this.price = price;
  }

  public String getName() { return name; }
  public float getVolume() { return volume; }
  public int getCount() { return count; }
  public float getPrice() { return price; }
  public void setPrice(float price) { this.price = price; }

  /**
   * The size of the level. The book rows build their levels with the size as the last
   * constructor argument and add it up (DepthRow.addSizePart), so it is that value.
   */
  public float getSize() { return price; }
  public void setSize(float size) { this.price = size; }
}
