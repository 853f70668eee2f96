/*
 * Holds a 3x3 float matrix as nine row-major values and supports copying, in-place multiplication
 * and inversion of scale-and-translate matrices. Every operation reads through getValues copies,
 * so callers never share the backing array.
 */
package com.lanvitor.takephoto.stick;

public class Matrix3 {

    private float[] data;

    public Matrix3() {
        data = new float[9];
    }

    public Matrix3(float[] values) {
        this();
        this.setValues(values);
    }

    /**
     * Copies values.length entries from the start, so the array must hold at most nine floats; a
     * shorter array leaves the remaining entries unchanged.
     */
    public void setValues(float values[]) {
        int l = values.length;
        for (int i = 0; i < l; ++i) {
            data[i] = values[i];
        }
    }

    public float[] getValues() {
        float[] values = new float[9];
        System.arraycopy(data, 0, values, 0, 9);
        return values;
    }

    public Matrix3 copy() {
        return new Matrix3(this.getValues());
    }

    /**
     * Replaces this matrix with this × other, row by row. Both operands are copied first, so
     * m.multiply(m) squares m correctly even though data is overwritten while the sums are
     * computed.
     */
    public void multiply(Matrix3 other) {
        Matrix3 mat3 = this.copy();
        float[] a = mat3.getValues();
        mat3 = other.copy();
        float[] b = mat3.getValues();

        data[0] = a[0] * b[0] + a[1] * b[3] + a[2] * b[6];
        data[1] = a[0] * b[1] + a[1] * b[4] + a[2] * b[7];
        data[2] = a[0] * b[2] + a[1] * b[5] + a[2] * b[8];
        data[3] = a[3] * b[0] + a[4] * b[3] + a[5] * b[6];
        data[4] = a[3] * b[1] + a[4] * b[4] + a[5] * b[7];
        data[5] = a[3] * b[2] + a[4] * b[5] + a[5] * b[8];
        data[6] = a[6] * b[0] + a[7] * b[3] + a[8] * b[6];
        data[7] = a[6] * b[1] + a[7] * b[4] + a[8] * b[7];
        data[8] = a[6] * b[2] + a[7] * b[5] + a[8] * b[8];
    }

    // Inverts a scale-and-translate matrix; rotation and skew terms are dropped.
    public Matrix3 inverseMatrix() {
        Matrix3 mat3o = this.copy();
        float[] result = mat3o.getValues();
        float sx = result[0];
        float sy = result[4];

        // For example, sx = 2 and translation x = 10 give a scale of 0.5 and a translation of -5.
        // A zero scale yields infinite entries.
        result[0] = 1 / sx;
        result[1] = 0;
        result[2] = (data[2] / sx) * -1;
        result[3] = 0;
        result[4] = 1 / sy;
        result[5] = (data[5] / sy) * -1;
        result[6] = 0;
        result[7] = 0;
        result[8] = 1;

        return new Matrix3(result);
    }

}
