/*
 * Builds a 256-color palette from byte triples using a one-dimensional self-organizing network of
 * 256 color entries kept in fixed point. quantizeImage runs learn, unbiasNetwork, buildNetIndex
 * and getColorMap in that order. Learning pulls entries toward sampled pixels, unbiasing shifts
 * them back to byte scale and records each entry's index, and indexing sorts the entries by their
 * second channel for fast search. The map is then emitted in the recorded order. getNearestIndex
 * depends on buildNetIndex having run and returns indices into that map.
 */
package com.coloros.videoeditor.engine.utils;

/**
 * <p>
 *     NeuQuant 神经网络颜色量化，生成256色调色板
 * </p>
 */

public class NeuQuant {

    final static int NETSIZE = 256;

    final static int PRIME1 = 499;
    final static int PRIME2 = 491;
    final static int PRIME3 = 487;
    final static int PRIME4 = 503;

    /**
     * 1509 bytes: below this, sampleFactor is forced to 1 and pixels are read in sequence.
     */
    final static int MIN_PIC_BYTES = (3 * PRIME4);

    final static int NET_BIAS_SHIFT = 4;
    final static int N_CYCLES = 100;

    final static int INT_BIAS_SHIFT = 16;
    final static int INT_BIAS = (1 << INT_BIAS_SHIFT);
    final static int GAMMA_S = 10;
    final static int BETA_S = 10;
    /**
     * BETA is 64 and BETA_GAMMA is 65536: the frequency gain and bias loss given to the closest
     * entry in contest.
     */
    final static int BETA = INT_BIAS >> BETA_S;
    final static int BETA_GAMMA = (INT_BIAS << (GAMMA_S - BETA_S));

    final static int INIT_RAD = NETSIZE >> 3;
    final static int RADIUS_BIAS_SHIFT = 6;
    /**
     * The neighbourhood radius starts at 32 entries, stored as 32 << 6 = 2048 so it can shrink in
     * finer steps.
     */
    final static int INIT_RADIUS = INIT_RAD << RADIUS_BIAS_SHIFT;
    final static int RADIUS_DEC = 30;

    final static int INIT_ALPHA_DEC = 30;
    final static int INIT_ALPHA = 1024;
    final static int RAD_BIAS = 256;
    final static int BIAS_BY_ALPHA_S = 18;
    /**
     * ALPHA_RAD_BIAS, 262144, divides the neighbour updates; a radPower value near it moves a
     * neighbour almost onto the sample.
     */
    final static int ALPHA_RAD_BIAS = (1 << BIAS_BY_ALPHA_S);

    // initial search distance for getNearestIndex
    final static int INIT_BEST_DIST = 1000;

    protected int alphaDec;
    protected byte[] pixels;
    protected int pixelLength;
    protected int sampleFactor;

    /**
     * Each entry holds three channel values and, after unbiasNetwork, its original index in column
     * 3; column 0 follows the first byte of each pixel triple.
     */
    protected int[][] network;

    /**
     * For each second-channel value 0..255, the position in the sorted network where the
     * nearest-color search starts.
     */
    protected int[] netIndex = new int[256];

    protected int[] bias = new int[NETSIZE];

    protected int[] freq = new int[NETSIZE];
    /**
     * Neighbour weights by distance from the winning entry, recomputed each time alpha and the
     * radius shrink.
     */
    protected int[] radPower = new int[INIT_RAD];

    public NeuQuant(byte[] pixels, int len, int sampleFactor) {
        int i;
        this.pixels = pixels;
        pixelLength = len;
        this.sampleFactor = sampleFactor;

        network = new int[NETSIZE][];

        for (i = 0; i < NETSIZE; i++) {
            network[i] = new int[4];
            int[] p = network[i];
            // Entry i starts on the gray diagonal at i * 16 in each channel (entry 255 at 4080);
            // freq starts at 65536 / 256 = 256 and bias at 0.
            p[2] = p[1] = p[0] = (i << (NET_BIAS_SHIFT + 8)) / NETSIZE;
            freq[i] = INT_BIAS / NETSIZE;
            bias[i] = 0;
        }
    }

    public byte[] getColorMap() {
        byte[] map = new byte[3 * 256];
        int[] index = new int[NETSIZE];
        // Inverts the sort permutation, so map slot k holds the entry whose column 3 is k,
        // matching the values getNearestIndex returns.
        for (int i = 0; i < NETSIZE; i++)
            index[network[i][3]] = i;
        int k = 0;
        for (int i = 0; i < NETSIZE; i++) {
            int j = index[i];
            map[k++] = (byte) (network[j][0]);
            map[k++] = (byte) (network[j][1]);
            map[k++] = (byte) (network[j][2]);
        }
        return map;
    }

    public void buildNetIndex() {

        int i;
        int j;
        int previousCol = 0;
        int startPos = 0;
        int minIndexPos, minIndexBorder, temp;
        int[] p, q;

        // Selection sort by column 1; rows are swapped whole, so column 3 keeps each entry's
        // index.
        for (i = 0; i < NETSIZE; i++) {
            p = network[i];
            minIndexPos = i;
            minIndexBorder = p[1];

            // find the entry with the smallest green value among i..NETSIZE-1
            for (j = i + 1; j < NETSIZE; j++) {
                q = network[j];
                if (q[1] < minIndexBorder) {
                    minIndexPos = j;
                    minIndexBorder = q[1];
                }
            }

            q = network[minIndexPos];

            if (i != minIndexPos) {
                temp = q[0];
                q[0] = p[0];
                p[0] = temp;
                temp = q[1];
                q[1] = p[1];
                p[1] = temp;
                temp = q[2];
                q[2] = p[2];
                p[2] = temp;
                temp = q[3];
                q[3] = p[3];
                p[3] = temp;
            }

            // When a new second-channel value begins, the previous value's start is set to the
            // midpoint of its run and any skipped values point at the new run: value 0 at
            // positions 0..3 and value 5 from position 4 gives netIndex[0] = 2 and netIndex[1..4]
            // = 4.
            if (minIndexBorder != previousCol) {
                netIndex[previousCol] = (startPos + i) >> 1;
                for (j = previousCol + 1; j < minIndexBorder; j++)
                    netIndex[j] = i;
                previousCol = minIndexBorder;
                startPos = i;
            }
        }
        // The last run gets its midpoint, and every higher value points at the final position.
        netIndex[previousCol] = (startPos + (NETSIZE - 1)) >> 1;
        for (j = previousCol + 1; j < 256; j++)
            netIndex[j] = NETSIZE - 1;
    }

    public void learn() {

        int pixelsCount = pixelLength;

        if (pixelLength < MIN_PIC_BYTES)
            sampleFactor = 1;

        // Higher sampling factors slow the decay of the learning rate; sampleFactor 10 gives
        // alphaDec 33.
        alphaDec = INIT_ALPHA_DEC + (sampleFactor - 1) / 3;

        byte[] pixelsLocal = pixels;

        int samplePixels = pixelsCount / (3 * sampleFactor);
        // The learning rate and radius shrink about 100 times over the run, once every delta
        // samples.
        int delta = samplePixels / N_CYCLES;

        int alpha = INIT_ALPHA;
        int radius = INIT_RADIUS;
        int rad = radius >> RADIUS_BIAS_SHIFT;

        // With rad 32 and alpha 1024, radPower[1] is 1024 * ((1024 - 1) * 256 / 1024) = 1024 *
        // 255, close to the full 262144, and the weights fall toward zero at the edge of the
        // radius.
        for (int i = 0; i < rad; i++)
            radPower[i] = alpha * (((rad * rad - i * i) * RAD_BIAS) / (rad * rad));

        int step = 3;
        // For inputs of at least 1509 bytes, the step is three times a prime that does not divide
        // the length, so the wrapping steps visit scattered pixels, and a step that is a multiple
        // of 3 keeps reads in whole triples.
        if (pixelsCount < MIN_PIC_BYTES)
            step = 3;
        else if ((pixelsCount % PRIME1) != 0)
            step = 3 * PRIME1;
        else {
            if ((pixelsCount % PRIME2) != 0)
                step = 3 * PRIME2;
            else {
                if ((pixelsCount % PRIME3) != 0)
                    step = 3 * PRIME3;
                else
                    step = 3 * PRIME4;
            }
        }

        int random = 0;

        for (int i = 0; i < samplePixels; ) {
            int r = (pixelsLocal[random + 0] & 0xff) << NET_BIAS_SHIFT;
            int g = (pixelsLocal[random + 1] & 0xff) << NET_BIAS_SHIFT;
            int b = (pixelsLocal[random + 2] & 0xff) << NET_BIAS_SHIFT;
            // The biased winner from contest is pulled toward the sample, and so are its
            // neighbours while rad is nonzero.
            int j = contest(r, g, b);
            alterSingle(alpha, j, r, g, b);

            if (rad != 0)
                alterNeighbour(rad, j, r, g, b);

            random += step;
            // Wraps the read position back into the array instead of stopping at the end.
            if (random >= pixelsCount)
                random -= pixelLength;

            i++;
            // With fewer than 100 samples delta is 0; forcing it to 1 avoids division by zero and
            // decays the rates after every sample.
            if (delta == 0)
                delta = 1;

            if (i % delta == 0) {
                alpha -= alpha / alphaDec;
                radius -= radius / RADIUS_DEC;
                rad = radius >> RADIUS_BIAS_SHIFT;

                // A radius of 1 or less stops neighbour updates for the rest of learning.
                if (rad <= 1)
                    rad = 0;

                for (j = 0; j < rad; j++)
                    radPower[j] = alpha * (((rad * rad - j * j) * RAD_BIAS) / (rad * rad));
            }
        }
    }

    public int getNearestIndex(int r, int g, int b) {
        // With channels in 0..255 the largest possible distance is 765, below 1000, so some entry
        // is always chosen.
        int bestD = INIT_BEST_DIST;
        int best = -1;
        int p2ImageIndex = netIndex[g];
        int q2ImageIndex = p2ImageIndex - 1;
        int[] p, q;
        int dist, a, b1;

        // Searches outward in both directions from the start position in the second-channel order;
        // a direction stops once its second-channel gap alone reaches the best distance, since
        // entries further along only get farther on that channel.
        while ((p2ImageIndex < NETSIZE) || (q2ImageIndex >= 0)) {
            if (p2ImageIndex < NETSIZE)  {
                p = network[p2ImageIndex];
                dist = p[1] - g;
                if (dist >= bestD)
                    p2ImageIndex = NETSIZE;
                else  {
                    p2ImageIndex++;
                    if (dist < 0) dist = -dist;
                    a = p[0] - r;
                    if (a < 0) a = -a;
                    dist += a;
                    if (dist < bestD)  {
                        b1 = p[2] - b;
                        if (b1 < 0) b1 = -b1;
                        dist += b1;
                        if (dist < bestD)  {
                            bestD = dist;
                            // Returns the entry's recorded index rather than its sorted position,
                            // so the result indexes the color map.
                            best = p[3];
                        }
                    }
                }
            }
            if (q2ImageIndex >= 0)  {
                q = network[q2ImageIndex];
                dist = g - q[1];
                if (dist >= bestD)
                    q2ImageIndex = -1;
                else {
                    q2ImageIndex--;
                    if (dist < 0) dist = -dist;
                    a = q[0] - r;
                    if (a < 0) a = -a;
                    dist += a;
                    if (dist < bestD)  {
                        b1 = q[2] - b;
                        if (b1 < 0) b1 = -b1;
                        dist += b1;
                        if (dist < bestD) {
                            bestD = dist;
                            best = q[3];
                        }
                    }
                }
            }
        }
        return best;
    }

    public byte[] quantizeImage() {
        learn();
        unbiasNetwork();
        buildNetIndex();
        return getColorMap();
    }

    public void unbiasNetwork() {
        for (int i = 0; i < NETSIZE; i++)  {
            // Removes the 4-bit fixed-point shift (4080 becomes 255) and records each entry's
            // current position in column 3 before sorting.
            network[i][0] >>= NET_BIAS_SHIFT;
            network[i][1] >>= NET_BIAS_SHIFT;
            network[i][2] >>= NET_BIAS_SHIFT;
            network[i][3] = i;
        }
    }

    protected void alterNeighbour(int rad, int i, int b, int g, int r) {

        // lo and hi are exclusive bounds clamped to the array, so updates run from i+1 up to hi-1
        // and from i-1 down to lo+1, using radPower[1], radPower[2] and so on for each step
        // outward.
        int lo = i - rad;
        if (lo < -1) lo = -1;
        int hi = i + rad;
        if (hi > NETSIZE) hi = NETSIZE;

        int j = i + 1;
        int k = i - 1;
        int m = 1;
        int[] p, q;
        while ((j < hi) || (k > lo)) {
            int a = radPower[m++];
            if (j < hi) {
                p = network[j++];
                try {
                    p[0] -= (a * (p[0] - b)) / ALPHA_RAD_BIAS;
                    p[1] -= (a * (p[1] - g)) / ALPHA_RAD_BIAS;
                    p[2] -= (a * (p[2] - r)) / ALPHA_RAD_BIAS;
                } catch (Exception ignored) {
                }
            }
            if (k > lo) {
                q = network[k--];
                try {
                    q[0] -= (a * (q[0] - b)) / ALPHA_RAD_BIAS;
                    q[1] -= (a * (q[1] - g)) / ALPHA_RAD_BIAS;
                    q[2] -= (a * (q[2] - r)) / ALPHA_RAD_BIAS;
                } catch (Exception ignored) {
                }
            }
        }
    }

    protected void alterSingle (int alpha, int i, int b, int g, int r) {

        // Moves the entry alpha/1024 of the way toward the sample: alpha 1024 puts it on the
        // sample, 512 moves it halfway.
        network[i][0] -= (alpha * (network[i][0] - b)) / INIT_ALPHA;
        network[i][1] -= (alpha * (network[i][1] - g)) / INIT_ALPHA;
        network[i][2] -= (alpha * (network[i][2] - r)) / INIT_ALPHA;
    }

    protected int contest (int b, int g, int r) {

        // Both minimums start at Integer.MAX_VALUE.
        int bestd = ~(1 << 31);
        int bestbiasd = bestd;
        int bestpos = -1;
        int bestbiaspos = bestpos;
        int[] n1;
        int i, dist, a, biasdist, betafreq;

        for (i = 0; i < NETSIZE; i++) {
            n1 = network[i];
            dist = n1[0] - b;
            if (dist < 0) dist = -dist;
            a = n1[1] - g;
            if (a < 0) a = -a;
            dist += a;
            a = n1[2] - r;
            if (a < 0) a = -a;
            dist += a;
            if (dist < bestd) {
                bestd = dist;
                bestpos = i;
            }
            // Bias is kept at 16-bit scale and shifted right by 12 to compare with distances at
            // the network's 4-bit scale.
            biasdist = dist - (bias[i] >> (INT_BIAS_SHIFT - NET_BIAS_SHIFT));
            if(biasdist < bestbiasd) {
                bestbiasd = biasdist;
                bestbiaspos = i;
            }
            // Every entry's frequency decays by 1/1024, and its bias grows by that amount times
            // 1024, which favours entries that rarely win.
            betafreq = freq[i] >> BETA_S;
            freq[i]  -= betafreq;
            bias[i] += (betafreq << GAMMA_S);
        }
        // The closest entry gains frequency and loses 65536 of bias, which raises its biased
        // distance so other entries get picked; the biased winner is returned for updating.
        freq[bestpos] += BETA;
        bias[bestpos] -= BETA_GAMMA;
        return(bestbiaspos);
    }
}
