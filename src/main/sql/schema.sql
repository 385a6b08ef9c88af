-- Database of the stock count server: the tables and functions that the app's SQL names.
-- Loaded by stubs/start; it can be loaded again over itself.

create table if not exists tblusername (
    username  text primary key,
    passwords text not null default ''
);

-- branches each user may count
create table if not exists tblusernamebrn (
    username text not null,
    branchno text not null,
    primary key (username, branchno)
);

create table if not exists tblcmpcode (
    cmpcode text primary key,
    cmpname text not null default '',
    cmptype text not null default 'B',
    cancel  text not null default 'N'
);

create table if not exists tbllocation (
    location     text primary key,
    locationname text not null default '',
    cancel       text not null default 'N'
);

create table if not exists tblstatususe (
    statususe text primary key,
    meaning   text not null default '',
    cancel    text not null default 'N'
);

-- connection settings handed out by licence number (the settings server's table)
create table if not exists tblloadconfig (
    dblicenseno   text primary key,
    dbhostname    text not null default '',
    dbname        text not null default '',
    dbusername    text not null default '',
    dbpassword    text not null default '',
    dbsource      text not null default '',
    dbbluetoothno text not null default ''
);

-- the vehicles in stock
create table if not exists tblstock (
    chassisno text primary key,
    enginno   text not null default '',
    submodel  text not null default '',
    colorcode text not null default '',
    branchno  text not null default '',
    location  text not null default '',
    statususe text not null default '',
    regisno   text not null default ''
);

-- the stock a user locked for a count, with the ticks of the first and second round
create table if not exists tbldtllockstock (
    iduser       text not null,
    datecount    date not null,
    timecount    timestamp not null default now(),
    branchno     text not null,
    locationcode text not null,
    statususe    text not null default '',
    chassisno    text not null,
    enginno      text not null default '',
    submodel     text not null default '',
    colorcode    text not null default '',
    regisno      text not null default '',
    countyesno   text not null default 'N',
    countyesnoii text not null default 'N'
);

-- every chassis number entered; correctyesno 'N' when it was not in the lock
create table if not exists tbldtlchkstock (
    iduser       text not null,
    datecount    date not null,
    timecount    timestamp not null default now(),
    branchno     text not null,
    locationcode text not null,
    statususe    text not null default '',
    chassisno    text not null,
    qty          integer not null default 1,
    countround   integer not null default 1,
    correctyesno text not null default 'N'
);

create or replace function togetdate() returns date
language sql stable as $$ select current_date $$;

-- mode 'E' locks the stock of a branch, location and status for a user; mode 'C' cancels that count
create or replace function sp_chkstock_str(p_user text, p_branch text, p_location text, p_mode text, p_status text)
returns integer language plpgsql as $$
declare
    n integer := 0;
begin
    delete from tbldtllockstock
     where iduser = p_user and branchno = p_branch and locationcode = p_location and datecount = togetdate();
    if p_mode = 'C' then
        delete from tbldtlchkstock
         where iduser = p_user and branchno = p_branch and locationcode = p_location and datecount = togetdate();
    elsif p_mode = 'E' then
        insert into tbldtllockstock (iduser, datecount, branchno, locationcode, statususe, chassisno,
                                     enginno, submodel, colorcode, regisno)
        select p_user, togetdate(), p_branch, p_location, s.statususe, s.chassisno,
               s.enginno, s.submodel, s.colorcode, s.regisno
          from tblstock s
         where (p_branch = '*' or s.branchno = p_branch)
           and (p_location in ('*', '') or s.location = p_location)
           and (p_status = '*' or s.statususe = p_status);
        get diagnostics n = row_count;
    end if;
    return n;
end $$;

-- records one chassis number of round 1 or 2; answers 1 when it was in the user's lock, else 0
create or replace function sp_chkstock_cnt(p_user text, p_branch text, p_location text, p_status text,
                                           p_qty integer, p_round integer, p_chassisno text, p_mode text)
returns integer language plpgsql as $$
declare
    n integer;
begin
    update tbldtllockstock
       set countyesno   = case when p_round = 1 then 'Y' else countyesno end,
           countyesnoii = case when p_round = 2 then 'Y' else countyesnoii end,
           timecount    = clock_timestamp()
     where iduser = p_user and branchno = p_branch and locationcode = p_location
       and datecount = togetdate() and chassisno = p_chassisno;
    get diagnostics n = row_count;
    insert into tbldtlchkstock (iduser, datecount, branchno, locationcode, statususe, chassisno, qty, countround, correctyesno)
    values (p_user, togetdate(), p_branch, p_location, p_status, p_chassisno, p_qty, p_round,
            case when n > 0 then 'Y' else 'N' end);
    return least(n, 1);
end $$;
