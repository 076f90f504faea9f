// Stand-in for the maker's closed common library (com.hpplay.common), which no registry serves.
package com.hpplay.common.utils.codec;

/**
 * One decoder and MIME type, with its largest size as "WIDTHxHEIGHT" (empty when unknown).
 */
public class CodecBean {
    public String name;
    public String type;
    public String resolution;

    @Override
    public String toString() {
        return "CodecBean{name=" + name + ", type=" + type + ", resolution=" + resolution + "}";
    }
}
