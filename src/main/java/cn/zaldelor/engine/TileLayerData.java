/*
 * Plain holder for a tile layer's cell bytes, grid size and tile size, with no behaviour of its
 * own.
 */
package cn.zaldelor.engine;

final class TileLayerData
{
  byte[][] cells;
  short rows;
  short columns;
  short tileWidth;
  short tileHeight;
}
