-- Folder 1, level 2: 2 electron(s), target zone left.
level{ground = "L_Ground3.png", scale = 1.3, target = {3, 193, 236}, score = {2, 18, 36, 72, 4, 5}, clouds = 4,
	{2, 5.79, 2.01, 0.22, -2.51}, {3, 4.86, 2.79, 1.05, 0.23}}
