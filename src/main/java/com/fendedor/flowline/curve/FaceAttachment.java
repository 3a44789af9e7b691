/*
 * Holds three integer coordinates and a face number, with only record equality and accessors.
 */
package com.fendedor.flowline.curve;

public record FaceAttachment(int x, int y, int z, int face) {
}
