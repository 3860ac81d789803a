/*
 * Maps path patterns to integer ids through a trie keyed by segment, where a "*" segment stands
 * for any one segment. match walks the path's segments, preferring an exact child over "*", and
 * records each segment that "*" consumed in a per-thread list that getWildcard reads back as an
 * int. getWildcard therefore has to be called on the same thread, after the match whose wildcards
 * it should return.
 */
package com.coloros.videoeditor.gallery.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PathMatcher {
    private Node root;
    private ThreadLocal<List<String>> wildcards;

    private static class Node {
        private HashMap<String, Node> children;
        /**
         * -1 means no pattern ends at this node.
         */
        private int id;

        private Node() {
            this.id = -1;
        }

        Node getOrAddChild(String component) {
            if (this.children == null) {
                this.children = new HashMap<>();
            } else {
                Node existing = this.children.get(component);
                if (existing != null) {
                    return existing;
                }
            }
            Node child = new Node();
            this.children.put(component, child);
            return child;
        }

        Node getChild(String component) {
            return this.children == null ? null : this.children.get(component);
        }

        void setId(int id) {
            this.id = id;
        }

        int getId() {
            return this.id;
        }
    }

    public PathMatcher() {
        this.wildcards = new ThreadLocal<List<String>>() {
            @Override
            protected List<String> initialValue() {
                return new ArrayList<>();
            }
        };
        this.root = new Node();
        this.root = new Node();
    }

    /**
     * Registering the same pattern again overwrites its id.
     */
    public void addPattern(String pattern, int value) {
        String[] components = Path.splitPath(pattern);
        Node current = this.root;
        for (String component : components) {
            current = current.getOrAddChild(component);
        }
        current.setId(value);
    }

    public int match(Path path) {
        if (path == null) {
            return -1;
        }
        String[] components = path.getSegments();
        List<String> wildcard = this.wildcards.get();
        wildcard.clear();
        Node current = this.root;
        for (int index = 0; index < components.length; index++) {
            Node temp = current.getChild(components[index]);
            if (temp == null) {
                temp = current.getChild("*");
                if (temp == null) {
                    return -1;
                }
                wildcard.add(components[index]);
            }
            current = temp;
        }
        return current.getId();
    }

    /**
     * Throws NumberFormatException if the captured segment is not a number, and
     * IndexOutOfBoundsException for an index past the last wildcard.
     */
    public int getWildcard(int index) {
        return Integer.parseInt(this.wildcards.get().get(index));
    }
}
