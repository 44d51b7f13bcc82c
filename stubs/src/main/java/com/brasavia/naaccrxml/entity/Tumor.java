// Stand-in for the maker's NAACCR XML library (not available): a Tumor element.
package com.brasavia.naaccrxml.entity;

public class Tumor extends AbstractEntity {
}
