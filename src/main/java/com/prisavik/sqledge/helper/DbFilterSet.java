/*
 * Keeps the name filters for one numbered filter set at three levels: a single root filter, one
 * filter per item type, and, for each schema, a map of filters per item type with the schema key
 * upper-cased. The getOrCreate methods build filters lazily and leave them in match-all mode, and
 * toXml writes out only filters that have left that mode. readXml reverses toXml: it rebuilds the
 * per-type map from the 'filters' element, lifts the entry keyed by TYPE_NONE back out as the root
 * filter, and merges each schema's 'filters' element into the schema maps.
 */
package com.prisavik.sqledge.helper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DbFilterSet
{
	/**
	 * Type TYPE_NONE filter; it is serialized in the same element as the per-type filters and
	 * recognized on reading only by that type.
	 */
	private NameFilter rootFilter; 
 	private HashMap filtersById = new HashMap();
	/**
	 * Maps an upper-cased schema name to a HashMap from Integer item type to NameFilter.
	 */
	private HashMap schemaFilters = new HashMap();
	private int filterId = -1;

	public static final String DBFILTER_TAG  = "dbfilter";
	public static final String ID_ATTR  = "id";
	
	public static final String FILTERS_TAG  = "filters";
	public static final String FILTER_TAG  = "filter";
	public static final String SCHEMAFILTERS_TAG  = "schemafilters";
	public static final String SCHEMANAME_ATTR = "schemaname";
  
    public DbFilterSet(int filterId) {
		this.filterId = filterId;
	}

    /**
     * Only the first call builds the filter; later calls return it unchanged whatever arguments
     * they pass. With hasItems the filter includes just the one table name, otherwise it matches
     * everything.
     */
    public NameFilter getOrCreateRootFilter(boolean hasItems, String sTableName) {
    	if (rootFilter == null) {
			rootFilter = new NameFilter(NameFilter.TYPE_NONE);
			if (hasItems) {
				List itemlist = new ArrayList();
				itemlist.add(sTableName);
				rootFilter.setIncludeItems(true);
				rootFilter.setItems(itemlist);
			}
			else {
				rootFilter.setMatchAll(true);
			}
		}
		return rootFilter;
    }

    public NameFilter getOrCreateFilter(int itemType) {
		Integer itemKey = new Integer(itemType);
		NameFilter name_filter = (NameFilter)filtersById.get(itemKey);
		if (name_filter == null) {
			name_filter = new NameFilter(itemType);
			filtersById.put(itemKey, name_filter);
			// Starting as match-all keeps an untouched filter out of the XML written by toXml.
			name_filter.setMatchAll(true);
		}
		return name_filter;
	}
	
	public NameFilter getOrCreateSchemaFilter(String schemaName, int itemType) {
		// Upper-casing makes 'hr' and 'HR' share one map, so callers may pass any case.
		HashMap schemaFilterById = (HashMap)schemaFilters.get(schemaName.toUpperCase());
		if (schemaFilterById == null) {
			schemaFilterById = new HashMap();
			schemaFilters.put(schemaName.toUpperCase(), schemaFilterById);
		}
		Integer itemKey = new Integer(itemType);
		NameFilter name_filter = (NameFilter)schemaFilterById.get(itemKey);
		if (name_filter == null) {
			name_filter = new NameFilter(itemType);
			schemaFilterById.put(itemKey, name_filter);
			name_filter.setMatchAll(true);
		}
		return name_filter;
	}

    private void writeFilters(XmlElement element, HashMap filterby)
    {
    	// Match-all filters are skipped; output order follows HashMap iteration, not creation
    	// order.
    	for (Iterator more=filterby.values().iterator(); more.hasNext(); ) {
			NameFilter nameFilter = (NameFilter)more.next();
			if (!nameFilter.isMatchAll()) {
				element.addChild(nameFilter.toXmlElement());
			}
    	}
    }

	public XmlElement toXml() {
		XmlElement rootElement = new XmlElement(DBFILTER_TAG, null);
		rootElement.addAttribute(ID_ATTR, filterId);
	
		XmlElement filtersElement = new XmlElement(FILTERS_TAG, null);
		// The root filter shares the 'filters' element with the per-type filters; readXml tells it
		// apart only by its TYPE_NONE type.
		if (rootFilter != null && !rootFilter.isMatchAll()) {
			filtersElement.addChild(rootFilter.toXmlElement());
		}
		if (filtersById != null && !filtersById.isEmpty()) {
			writeFilters(filtersElement, filtersById);
		}
		rootElement.addChild(filtersElement);
		if (schemaFilters != null && !schemaFilters.isEmpty()) {
			XmlElement schemaFiltersElement = new XmlElement(SCHEMAFILTERS_TAG, null);
			for (Iterator more=schemaFilters.entrySet().iterator(); more.hasNext(); ) {
				Map.Entry entry = (Map.Entry)more.next();
				String schemaName = (String)entry.getKey();
				HashMap filterRules = (HashMap)entry.getValue();
				
				// Each schema becomes another 'filters' element told apart by its schemaname
				// attribute; a schema whose filters are all match-all still yields an empty
				// element.
				XmlElement schemaFilter = new XmlElement(FILTERS_TAG, null);
				schemaFilter.addAttribute(SCHEMANAME_ATTR, schemaName);
				if (filterRules != null && !filterRules.isEmpty()) {
					writeFilters(schemaFilter, filterRules);
				}
				schemaFiltersElement.addChild(schemaFilter);
			}
			rootElement.addChild(schemaFiltersElement);
		}
		return rootElement;
	}

	/**
	 * An element with no children leaves the map as it was; otherwise the map is replaced by the
	 * parsed filters keyed by type, so two filters of the same type leave only the later one.
	 */
	private void readFilters(XmlElement filtersElement, HashMap filterby) {
		List filterRules = filtersElement.getChildElements();
		if (filterRules == null || filterRules.isEmpty()) {
			return;
		}
		filterby.clear();
		for (Iterator filterRuleElements=filterRules.iterator(); filterRuleElements.hasNext(); ) {
			XmlElement filterRuleElement = (XmlElement)filterRuleElements.next();
			if (filterRuleElement == null) continue;
			NameFilter nameFilter = NameFilter.fromXmlElement(filterRuleElement);
			if (nameFilter != null) {
				filterby.put(new Integer(nameFilter.getType()), nameFilter);
			}
		}
	}
	
	public static final Integer ROOTKEY = new Integer(NameFilter.TYPE_NONE);

	/**
	 * Tag names are compared ignoring case and other children are ignored. Reading merges into the
	 * current state, so schemas not named in the XML keep their filters.
	 */
	public void readXml(XmlElement rootElement) {
		List filterSetElements = rootElement.getChildElements();
		if (filterSetElements == null || filterSetElements.isEmpty()) {
			return;
		}
		for (Iterator more_filterSetElements=filterSetElements.iterator(); more_filterSetElements.hasNext(); ) {
			XmlElement filterSetElement = (XmlElement)more_filterSetElements.next();
			if (DbFilterSet.FILTERS_TAG.equalsIgnoreCase(filterSetElement.getName())) {
				readFilters(filterSetElement, filtersById);
				// For example a TYPE_NONE filter read from 'filters' ends up in rootFilter and not
				// in filtersById; when there is none, the old root filter stays.
				NameFilter rootfilter = (NameFilter)filtersById.get(ROOTKEY);
				if (rootfilter != null) {
					rootFilter = rootfilter;
					filtersById.remove(ROOTKEY);
				}
			}
			else if (DbFilterSet.SCHEMAFILTERS_TAG.equalsIgnoreCase(filterSetElement.getName())) {
				List schemaFilterElements = filterSetElement.getChildElements();
				if (schemaFilterElements != null) {
					for (Iterator more_schemaFilterElements=schemaFilterElements.iterator(); more_schemaFilterElements.hasNext(); ) {
						XmlElement schemaFilterElement = (XmlElement)more_schemaFilterElements.next();
						if (schemaFilterElement == null) {
							continue;
						}
						String schemaName = schemaFilterElement.getAttribute(DbFilterSet.SCHEMANAME_ATTR);
						if (schemaName == null) {
							continue;
						}
						HashMap ruleset = (HashMap)schemaFilters.get(schemaName.toUpperCase());
						if (ruleset == null) {
							ruleset = new HashMap();
							schemaFilters.put(schemaName.toUpperCase(), ruleset);
						}
						readFilters(schemaFilterElement, ruleset);
					}
				}
			}
		}
	}

}
