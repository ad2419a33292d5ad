/*
 * Serializable place-search suggestion: a description plus its place_id and reference identifiers.
 */
package com.prisania.easiwaycommon.Model;

import java.io.Serializable;

import lombok.Data;

@Data
public class LocationSuggestionInfoModel implements Serializable {
    private String description;
    private String place_id;
    private String reference;
}
