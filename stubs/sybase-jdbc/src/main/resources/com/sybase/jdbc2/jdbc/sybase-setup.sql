-- Stand-in for the Sybase server: the Sybase functions and operator that the callers' SQL uses,
-- created by the stand-in driver SybDriver once per database and user.

-- Current local time, and current UTC time
create or replace function getdate() returns timestamp language sql volatile
as $$ select clock_timestamp()::timestamp $$;
create or replace function getutcdate() returns timestamp language sql volatile
as $$ select clock_timestamp() at time zone 'UTC' $$;

-- dateadd(part, n, date): n (truncated to a whole number) seconds, days or years added to date
create or replace function dateadd(part text, n double precision, d timestamp) returns timestamp
language plpgsql immutable as $$
begin
  if lower(part) not in ('ss', 'dd', 'yy') then
    raise exception 'dateadd: date part % not served by the stand-in', part;
  end if;
  return d + trunc(n) * case lower(part)
    when 'ss' then interval '1 second'
    when 'dd' then interval '1 day'
    when 'yy' then interval '1 year'
  end;
end $$;

-- datediff(part, start, end): whole seconds from start to end
create or replace function datediff(part text, s timestamp, e timestamp) returns int
language plpgsql immutable as $$
begin
  if lower(part) <> 'ss' then
    raise exception 'datediff: date part % not served by the stand-in', part;
  end if;
  return trunc(extract(epoch from e - s));
end $$;

-- "+" between strings joins them
do $$
begin
  if not exists (select 1 from pg_operator
                 where oprname = '+' and oprleft = 'text'::regtype and oprright = 'text'::regtype) then
    create operator + (leftarg = text, rightarg = text, function = textcat);
  end if;
end $$;
