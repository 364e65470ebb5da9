-- The functions that every schema of a DBMS shares, in its public schema (version 4.0).

-- Whether the index of the name exists in the schema and is valid (a concurrent build that
-- failed leaves an invalid one).
CREATE OR REPLACE FUNCTION public.is_index_present( index_name text, namespace text )
RETURNS boolean AS $$
    SELECT EXISTS (
        SELECT 1 FROM pg_index i
        JOIN pg_class c ON c.oid = i.indexrelid
        JOIN pg_namespace n ON n.oid = c.relnamespace
        WHERE c.relname = index_name AND n.nspname = namespace AND i.indisvalid );
$$ LANGUAGE sql STABLE;

-- Drops the index of the name in the schema if there is one, without a notice when there is not.
CREATE OR REPLACE FUNCTION public.drop_index_no_warning( index_name text, namespace text )
RETURNS void AS $$
BEGIN
    IF EXISTS ( SELECT 1 FROM pg_class c JOIN pg_namespace n ON n.oid = c.relnamespace
                WHERE c.relname = index_name AND n.nspname = namespace AND c.relkind = 'i' ) THEN
        EXECUTE format( 'DROP INDEX %I.%I', namespace, index_name );
    END IF;
END;
$$ LANGUAGE plpgsql;

-- Whether a function of the name exists in the schema.
CREATE OR REPLACE FUNCTION public.is_function_present( function_name text, namespace text )
RETURNS boolean AS $$
    SELECT EXISTS (
        SELECT 1 FROM pg_proc p
        JOIN pg_namespace n ON n.oid = p.pronamespace
        WHERE p.proname = function_name AND n.nspname = namespace );
$$ LANGUAGE sql STABLE;
