# Levels 21 to 30: each starts with "level NUMBER SECONDS" (0 seconds: no time limit),
# then a line for each row of 11 bricks: . none, 1 to 3 hits to break, b one hit and a bonus.
level 21 130
.131b.3113.
1b11.111b.1
level 22 0
131b.3113.b
b11.111b.11
11.1b12.121
level 23 134
31b.3113.b1
11.111b.111
1.1b12.121b
.1311.1b13.
level 24 136
1b.3113.b13
1.111b.1111
.1b12.121b.
1311.1b13.1
111.1111.1b
level 25 0
b.3113.b131
.111b.1111.
level 26 140
.3113.b131.
111b.1111.b
b12.121b.21
level 27 142
3113.b131.3
11b.1111.b1
12.121b.211
1.1b13.131b
level 28 0
113.b131.31
1b.1111.b11
2.121b.2112
.1b13.131b.
1111.1b11.1
level 29 146
13.b131.31b
b.1111.b111
level 30 148
3.b131.31b1
.1111.b111.
121b.2112.b
