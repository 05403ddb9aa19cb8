/*
 * One queued price level of a depth snapshot; a zero count means none.
 */
package com.melsanex.platform.service.srvc.market_data;

class BookEntry
{
  float price;
  float size;
  int count;
 
  BookEntry(float price, float size, int count)
  {
    this.price = price;
    this.size = size;
    this.count = count;
  }
}
