// Stand-in for Tencent UGC's TXUGCPartsManager: the recorded parts (files) and their durations.
package com.tencent.ugc;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TXUGCPartsManager {
    private final List<String> paths = new ArrayList<>();
    private final List<Integer> durations = new ArrayList<>();

    TXUGCPartsManager() {
    }

    synchronized void addPart(String path, int duration) {
        paths.add(path);
        durations.add(duration);
    }

    public synchronized List<String> getPartsPathList() {
        return new ArrayList<>(paths);
    }

    public synchronized int getDuration() {
        int total = 0;
        for (int d : durations) total += d;
        return total;
    }

    public synchronized void deleteLastPart() {
        if (paths.isEmpty()) return;
        new File(paths.remove(paths.size() - 1)).delete();
        durations.remove(durations.size() - 1);
    }

    public synchronized void deleteAllParts() {
        while (!paths.isEmpty()) deleteLastPart();
    }
}
