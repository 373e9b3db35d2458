/*
 * Draws one layer of a tile map with a SpriteBatch, cutting each tile's image out of a single
 * sheet texture. Package code fills the public fields, and then setTexture and computeTilesPerRow
 * must run before draw, because every tile's source rectangle depends on tilesPerRow. setOffset
 * stores the scroll position, and draw turns it into a first row and column plus enough tiles to
 * cover the screen at the camera's zoom, wrapping indices when the map loops.
 */
package cn.zaldelor.engine;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

final class TileLayer
{
  Map map;
  String name;
  short rows;
  short columns;
  short tileWidth;
  short tileHeight;
  /**
   * Indexed [row][column]; draw skips negative entries.
   */
  short[][] tiles;
  private Texture texture;
  private int tilesPerRow;
  private float originX;
  private float originY;
  private float offsetX;
  private float offsetY;

  final void computeTilesPerRow()
  {
    // Integer division: a 256-pixel-wide sheet of 32-pixel tiles gives 8, and any partial column
    // at the right edge is dropped.
    this.tilesPerRow = (this.texture.getWidth() / this.tileWidth);
  }

  final void setOffset(float offsetX, float offsetY, float originX, float originY)
  {
    this.offsetX = offsetX;
    this.offsetY = offsetY;
    this.originX = originX;
    // the vertical origin is always reset, the passed value is ignored
    this.originY = 0.0F;
  }

  final void draw(OrthographicCamera camera, SpriteBatch batch)
  {
    // The offset's position inside one tile, from 0 to tileWidth: with 32-pixel tiles an offset of
    // 40 gives 8, -8 gives 24, and 0 gives 32.
    float remX = this.offsetX > 0.0F ? this.offsetX % this.tileWidth : this.tileWidth + this.offsetX % this.tileWidth;
    float remY = this.offsetY > 0.0F ? this.offsetY % this.tileHeight : this.tileHeight + this.offsetY % this.tileHeight;
    // The tile index under the offset, one lower when the offset is zero or negative: with
    // 32-pixel tiles, -8 gives row -1 and 40 gives row 1.
    int startRow = this.offsetY > 0.0F ? (int)this.offsetY / this.tileHeight : (int)this.offsetY / this.tileHeight - 1;
    int startCol = this.offsetX > 0.0F ? (int)this.offsetX / this.tileWidth : (int)this.offsetX / this.tileWidth - 1;
    // Enough rows to cover the screen height plus the partial tile, scaled by zoom, plus one
    // spare: HEIGHT 480, remY 8, tileHeight 32 and zoom 1 give (488/32+1)*1+1 = 17.
    int rowCount = (int)(((int)(Game.HEIGHT + remY) / this.tileHeight + 1) * camera.zoom + 1.0F);
    int colCount = (int)(((int)(remX + Game.WIDTH) / this.tileWidth + 1) * camera.zoom + 1.0F);
    // The first row's y is measured down from the map height, and each row below lowers it by
    // tileHeight.
    float drawY = this.map.getHeight() - this.offsetY - (this.tileHeight - remY);
    for (int row = startRow; row < startRow + rowCount; row++)
    {
      float rowRemX = this.offsetX > 0.0F ? this.offsetX % this.tileWidth : this.tileWidth + this.offsetX % this.tileWidth;
      // Each row starts at offsetX rounded down to a tile boundary: with 32-pixel tiles, an offset
      // of 40 gives 32 and -8 gives -32.
      float drawX = this.offsetX - rowRemX;
      for (int col = startCol; col < startCol + colCount; col++)
      {
        int tileRow = row;
        int tileCol = col;
        // When the map loops, indices wrap into range, negatives included: with 10 columns, col -1
        // becomes 9.
        if (this.map.isMapLoop())
        {
          tileRow = (tileRow % this.rows + this.rows) % this.rows;
          tileCol = (tileCol % this.columns + this.columns) % this.columns;
        }
        // Without looping, cells outside the grid are skipped, but drawX still advances, so later
        // columns keep their places.
        if ((tileRow >= 0) && (tileRow < this.rows) && (tileCol >= 0) && (tileCol < this.columns) && (this.tiles[tileRow][tileCol] >= 0))
        {
          // low 12 bits: tile index in the texture, next 4 bits: flip flags
          int srcX = (this.tiles[tileRow][tileCol] & 0xFFF) % this.tilesPerRow * this.tileWidth;
          int srcY = (this.tiles[tileRow][tileCol] & 0xFFF) / this.tilesPerRow * this.tileHeight;
          // Only bits 0x1 and 0x2 of these flags reach the draw call.
          int flags = this.tiles[tileRow][tileCol] >> 12 & 0xF;
          // Flag 0x2 sets SpriteBatch's flipX and flag 0x1 sets its flipY.
          batch.draw(this.texture, drawX + this.originX, drawY - this.originY, 0.0F, 0.0F, this.tileWidth, this.tileHeight, 1.0F, 1.0F, 0.0F, srcX, srcY, this.tileWidth, this.tileHeight, (flags & 0x2) != 0, (flags & 0x1) != 0);
        }
        drawX += this.tileWidth;
      }
      drawY -= this.tileHeight;
    }
  }

  final void setTexture(Texture texture)
  {
    this.texture = texture;
  }
}
