package com.huawei.mcs.base.database;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * 该类用于映射数据库结构XML成为DatabaseSchema class.
 *         
 */
public class Schema {

	/**
	 * Root element of database schema file
	 */
	@Root(name = "database", strict = false)
	public static class DatabaseSchema {

		/**
		 * Data base version
		 */
		@Attribute(name = "version", required = true)
		private String version;

		/**
		 * Table element list
		 */
		@ElementList(name = "table", required = false, inline = true)
		private List<TableSchema> tables;

		/**
		 * Get data base version
		 * 
		 * @return data base version
		 */
		public String getVersion() {
			return version;
		}

		/**
		 * Get tables
		 * 
		 * @return tables list
		 */
		public List<TableSchema> getTables() {
			return tables;
		}

			/**
	     * Root element for a table
	     */
	    @Root(name = "table", strict = false)
	    public static class TableSchema {

	        /**
	         * The table name is required, so a table element without it fails parsing.
	         */
	        @Attribute(name = "name", required = true)
	        private String tableName;

	        /**
	         * Field element list
	         */
	        @ElementList(name = "field", required = false, inline = true)
	        private List<FieldSchema> fields;

	        public String getTableName() {
	            return tableName;
	        }
	        
	        public void setTableName(String tableName) {
	            this.tableName = tableName;
	        }
	        
	        public void setFields(List<FieldSchema> fields) {
	            this.fields = fields;
	        }
	        
	        public List<FieldSchema> getFields() {
	            return fields;
	        }
	    }

	    /**
	     * Root element for a field
	     */
	    @Root(name = "field", strict = false)
	    public static class FieldSchema {

	        /**
	         * Field name
	         */
	        @Attribute(name = "name", required = true)
	        private String fieldName;

	        /**
	         * field type
	         */
	        @Attribute(name = "type", required = true)
	        private String fieldType;
	        
	        /**
	         * Required, and kept as raw text. It is not converted to a boolean.
	         */
	        @Attribute(name = "obligatory", required = true)
	        private String obligatory;

	        /**
	         * Get field name
	         * 
	         * @return field name
	         */
	        public String getFieldName() {
	            return fieldName;
	        }

	        /**
	         * Get field type
	         * 
	         * @return Type of field
	         */
	        public String getFieldType() {
	            return fieldType;
	        }
	        
	        public String getObligatory() {
	            return obligatory;
	        }
	    }
	}
}
